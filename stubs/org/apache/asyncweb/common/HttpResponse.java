// Stands in for the Apache AsyncWeb library (org.apache.asyncweb.common), which no registry serves:
// written from this project's callers.
package org.apache.asyncweb.common;

/**
 * An HTTP response as the encoder reads it.
 */
public interface HttpResponse extends HttpMessage {

	HttpResponseStatus getStatus();

	/** The reason phrase set on the response, or else the status's standard one. */
	String getStatusReasonPhrase();
}
