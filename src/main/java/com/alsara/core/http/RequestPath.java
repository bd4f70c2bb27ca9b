package com.alsara.core.http;

/**
 * The parts of a request URI path used for routing. For "/upload/img/a.jpg": getRoot() is
 * "upload" (first segment), getBasePath() is "/upload/img" (the path without its last segment,
 * "/" at top level), getServiceName() is "a.jpg" (last segment). Empty segments are ignored; a
 * path with no segments gives "" for root and service name.
 */
public class RequestPath {

	private final String root;

	private final String basePath;

	private final String serviceName;

	public RequestPath(String uriPath) {
		String path = uriPath == null ? "" : uriPath;
		StringBuilder base = new StringBuilder();
		String first = "";
		String last = "";
		int segments = 0;
		for (String segment : path.split("/")) {
			if (segment.length() == 0) {
				continue;
			}
			if (segments == 0) {
				first = segment;
			} else {
				base.append('/').append(last);
			}
			last = segment;
			segments++;
		}
		this.root = first;
		this.serviceName = last;
		this.basePath = base.length() == 0 ? "/" : base.toString();
	}

	public String getRoot() {
		return root;
	}

	public String getBasePath() {
		return basePath;
	}

	public String getServiceName() {
		return serviceName;
	}

	@Override
	public String toString() {
		return basePath + (basePath.endsWith("/") ? "" : "/") + serviceName;
	}
}
