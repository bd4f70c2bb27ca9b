// Stands in for the Apache AsyncWeb library (org.apache.asyncweb.common), which no registry serves:
// written from this project's callers.
package org.apache.asyncweb.common;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.mina.common.IoBuffer;

/**
 * The request HttpRequestDecoder builds.
 */
public class DefaultHttpRequest implements HttpRequest {

	private final String method;

	private final URI requestUri;

	private final HttpVersion protocolVersion;

	private final Map<String, List<String>> headers = new TreeMap<String, List<String>>(
			String.CASE_INSENSITIVE_ORDER);

	private final Map<String, List<String>> parameters = new LinkedHashMap<String, List<String>>();

	private byte[] content = new byte[0];

	public DefaultHttpRequest(String method, URI requestUri, HttpVersion protocolVersion) {
		this.method = method;
		this.requestUri = requestUri;
		this.protocolVersion = protocolVersion;
	}

	public String getMethod() {
		return method;
	}

	public URI getRequestUri() {
		return requestUri;
	}

	public HttpVersion getProtocolVersion() {
		return protocolVersion;
	}

	public Map<String, List<String>> getHeaders() {
		return Collections.unmodifiableMap(headers);
	}

	public String getHeader(String name) {
		List<String> values = headers.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	public boolean containsHeader(String name) {
		return headers.containsKey(name);
	}

	public void addHeader(String name, String value) {
		add(headers, name, value);
	}

	public String getParameter(String name) {
		List<String> values = parameters.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	public Map<String, List<String>> getParameters() {
		return Collections.unmodifiableMap(parameters);
	}

	public void addParameter(String name, String value) {
		add(parameters, name, value);
	}

	public IoBuffer getContent() {
		return IoBuffer.wrap(content);
	}

	public void setContent(byte[] content) {
		this.content = content == null ? new byte[0] : content;
	}

	private static void add(Map<String, List<String>> map, String name, String value) {
		List<String> values = map.get(name);
		if (values == null) {
			values = new ArrayList<String>(1);
			map.put(name, values);
		}
		values.add(value);
	}

	@Override
	public String toString() {
		return method + " " + requestUri + " " + protocolVersion;
	}
}
