// Stands in for the Apache AsyncWeb library (org.apache.asyncweb.common), which no registry serves:
// written from this project's callers.
package org.apache.asyncweb.common;

import org.apache.mina.common.IoBuffer;

/**
 * An HTTP response the handlers fill in.
 */
public interface MutableHttpResponse extends HttpResponse {

	void setProtocolVersion(HttpVersion version);

	void setStatus(HttpResponseStatus status);

	void setStatusReasonPhrase(String reasonPhrase);

	/** Replaces every value of the named header (name matched without regard to case). */
	void setHeader(String name, String value);

	/** Adds one more value to the named header. */
	void addHeader(String name, String value);

	void removeHeader(String name);

	void clearHeaders();

	void setContent(IoBuffer content);
}
