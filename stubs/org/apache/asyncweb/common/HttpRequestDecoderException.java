// Stands in for the Apache AsyncWeb library (org.apache.asyncweb.common), which no registry serves:
// written from this project's callers.
package org.apache.asyncweb.common;

import org.apache.mina.filter.codec.ProtocolDecoderException;

/**
 * Thrown by HttpRequestDecoder on a request it cannot accept; carries the status to answer with.
 */
public class HttpRequestDecoderException extends ProtocolDecoderException {

	private static final long serialVersionUID = 1L;

	private final HttpResponseStatus responseStatus;

	public HttpRequestDecoderException(String message) {
		this(message, HttpResponseStatus.BAD_REQUEST);
	}

	public HttpRequestDecoderException(String message, HttpResponseStatus responseStatus) {
		super(message);
		this.responseStatus = responseStatus == null ? HttpResponseStatus.BAD_REQUEST : responseStatus;
	}

	public HttpResponseStatus getResponseStatus() {
		return responseStatus;
	}
}
