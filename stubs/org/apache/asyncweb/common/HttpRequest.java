// Stands in for the Apache AsyncWeb library (org.apache.asyncweb.common), which no registry serves:
// written from this project's callers.
package org.apache.asyncweb.common;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * A decoded HTTP request (see HttpRequestDecoder).
 */
public interface HttpRequest extends HttpMessage {

	/** The request method, e.g. "GET" or "POST". */
	String getMethod();

	/** The request target of the request line. */
	URI getRequestUri();

	/**
	 * The first value of the named parameter, from the query string or an
	 * application/x-www-form-urlencoded body, URL-decoded as UTF-8; null if absent.
	 */
	String getParameter(String name);

	/** All parameters, name to values, in the order received. */
	Map<String, List<String>> getParameters();

	/**
	 * The raw body, readable from position 0; each call returns a new view of the same bytes.
	 */
	@Override
	org.apache.mina.common.IoBuffer getContent();
}
