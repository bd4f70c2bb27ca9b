// Stands in for the Apache AsyncWeb library (org.apache.asyncweb.common), which no registry serves:
// written from this project's callers.
package org.apache.asyncweb.common;

import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.common.IoBuffer;

/**
 * The request HttpRequestDecoder builds.
 */
public class DefaultHttpRequest extends DefaultHttpMessage implements HttpRequest {

	private final String method;

	private final URI requestUri;

	private final HttpVersion protocolVersion;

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

	@Override
	public String toString() {
		return method + " " + requestUri + " " + protocolVersion;
	}
}
