package com.alsara.core.http;

import org.apache.asyncweb.common.DefaultHttpResponse;

/**
 * A response sent in parts over one connection. Sequence 0 is the first part (status line,
 * headers and content); any other sequence is a continuation whose content alone is written
 * (HttpResponseEncoder).
 */
public class SequencedHttpResponse extends DefaultHttpResponse {

	private final int sequence;

	public SequencedHttpResponse(int sequence) {
		this.sequence = sequence;
	}

	public int getSequence() {
		return sequence;
	}
}
