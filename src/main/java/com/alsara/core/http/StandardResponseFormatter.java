package com.alsara.core.http;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.asyncweb.common.MutableHttpResponse;

/**
 * Adds the headers every response needs before it is written: Date, and Content-Length from the
 * content when the handler did not set one. A continuation (SequencedHttpResponse with a nonzero
 * sequence) is left alone, and a sequenced response gets no Content-Length since more follows.
 */
public class StandardResponseFormatter {

	public StandardResponseFormatter() {
	}

	public void format(MutableHttpResponse response) {
		boolean sequenced = response instanceof SequencedHttpResponse;
		if (sequenced && ((SequencedHttpResponse) response).getSequence() != 0) {
			return;
		}
		if (!response.containsHeader("Date")) {
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			response.setHeader("Date", format.format(new Date()));
		}
		if (!sequenced && !response.containsHeader("Content-Length")) {
			response.setHeader("Content-Length", String.valueOf(response.getContent().remaining()));
		}
	}
}
