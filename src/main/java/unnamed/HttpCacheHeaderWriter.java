/*
 * Sets Cache-Control and Last-Modified headers on an HTTP response, formatting dates in the HTTP
 * date style through one SimpleDateFormat per instance. Both methods always return true.
 */
package unnamed;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.asyncweb.common.MutableHttpResponse;

/**
 * HTTP cache header writer concrete class.
 * 
 */
public final class HttpCacheHeaderWriter {
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

	public HttpCacheHeaderWriter() {
		// Dates are rendered in GMT, whatever the server's default zone is.
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	public final boolean setCacheHeaders(File requestedFile,
			MutableHttpResponse response) {
		long lastModified = requestedFile.lastModified();
		// Example: a file modified 60000 ms ago gives max-age=60.
		long now = System.currentTimeMillis();
		// datetime is in milliseconds
		long datetime = now - lastModified;
		// max-age is the file's age in whole seconds, because the integer division drops the
		// remainder.
		response.setHeader("Cache-Control", "max-age="
				+ datetime / 1000);
		response.setHeader("Last-Modified", dateFormat
				.format(new Date(lastModified)));
		return true;
	}

	public final boolean setNoCacheHeaders(MutableHttpResponse response) {
		long now = System.currentTimeMillis();
		// A max-age of 0 with a Last-Modified of now marks the response as stale at once.
		long datetime = 0;
		response.setHeader("Cache-Control", "max-age="
				+ datetime);
		response.setHeader("Last-Modified", dateFormat
				.format(new Date(now)));
		return true;
	}
}
