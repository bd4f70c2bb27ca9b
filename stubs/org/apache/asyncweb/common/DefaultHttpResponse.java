// Stands in for the Apache AsyncWeb library (org.apache.asyncweb.common), which no registry serves:
// written from this project's callers.
package org.apache.asyncweb.common;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.common.IoBuffer;

/**
 * The plain response: HTTP/1.1, status 200 OK, no headers and an empty body until set.
 */
public class DefaultHttpResponse extends DefaultHttpMessage implements MutableHttpResponse {

	private HttpVersion protocolVersion = HttpVersion.HTTP_1_1;

	private HttpResponseStatus status = HttpResponseStatus.OK;

	private String statusReasonPhrase;

	private IoBuffer content = IoBuffer.allocate(0);

	public DefaultHttpResponse() {
	}

	public HttpVersion getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(HttpVersion version) {
		if (version == null) {
			throw new NullPointerException("version");
		}
		this.protocolVersion = version;
	}

	public HttpResponseStatus getStatus() {
		return status;
	}

	public void setStatus(HttpResponseStatus status) {
		if (status == null) {
			throw new NullPointerException("status");
		}
		this.status = status;
	}

	public String getStatusReasonPhrase() {
		return statusReasonPhrase != null ? statusReasonPhrase : status.getDescription();
	}

	public void setStatusReasonPhrase(String reasonPhrase) {
		this.statusReasonPhrase = reasonPhrase;
	}

	public void setHeader(String name, String value) {
		List<String> values = new ArrayList<String>(1);
		values.add(value);
		headers.remove(name);
		headers.put(name, values);
	}

	public void removeHeader(String name) {
		headers.remove(name);
	}

	public void clearHeaders() {
		headers.clear();
	}

	public IoBuffer getContent() {
		return content;
	}

	public void setContent(IoBuffer content) {
		if (content == null) {
			throw new NullPointerException("content");
		}
		this.content = content;
	}

	@Override
	public String toString() {
		return protocolVersion + " " + status.getCode() + " " + getStatusReasonPhrase() + " " + headers;
	}
}
