// Stands in for the Apache AsyncWeb library (org.apache.asyncweb.common), which no registry serves:
// written from this project's callers.
package org.apache.asyncweb.common;

/**
 * The HTTP protocol version of a message. toString() gives the text used in the request and status
 * lines, e.g. "HTTP/1.1".
 */
public final class HttpVersion {

	public static final HttpVersion HTTP_1_0 = new HttpVersion("HTTP/1.0");

	public static final HttpVersion HTTP_1_1 = new HttpVersion("HTTP/1.1");

	private final String text;

	private HttpVersion(String text) {
		this.text = text;
	}

	/**
	 * Returns the version named by text (case-insensitive), or null if it is not HTTP/1.0 or
	 * HTTP/1.1.
	 */
	public static HttpVersion valueOf(String text) {
		if (HTTP_1_1.text.equalsIgnoreCase(text)) {
			return HTTP_1_1;
		}
		if (HTTP_1_0.text.equalsIgnoreCase(text)) {
			return HTTP_1_0;
		}
		return null;
	}

	@Override
	public String toString() {
		return text;
	}
}
