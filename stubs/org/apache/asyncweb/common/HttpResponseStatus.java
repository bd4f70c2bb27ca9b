// Stands in for the Apache AsyncWeb library (org.apache.asyncweb.common), which no registry serves:
// written from this project's callers.
package org.apache.asyncweb.common;

/**
 * An HTTP response status: numeric code plus the standard reason phrase (getDescription()).
 */
public final class HttpResponseStatus {

	public static final HttpResponseStatus OK = new HttpResponseStatus(200, "OK");

	public static final HttpResponseStatus BAD_REQUEST = new HttpResponseStatus(400, "Bad Request");

	public static final HttpResponseStatus FORBIDDEN = new HttpResponseStatus(403, "Forbidden");

	public static final HttpResponseStatus NOT_FOUND = new HttpResponseStatus(404, "Not Found");

	public static final HttpResponseStatus REQUEST_ENTITY_TOO_LARGE = new HttpResponseStatus(413,
			"Request Entity Too Large");

	public static final HttpResponseStatus INTERNAL_SERVER_ERROR = new HttpResponseStatus(500,
			"Internal Server Error");

	public static final HttpResponseStatus NOT_IMPLEMENTED = new HttpResponseStatus(501, "Not Implemented");

	public static final HttpResponseStatus HTTP_VERSION_NOT_SUPPORTED = new HttpResponseStatus(505,
			"HTTP Version Not Supported");

	private final int code;

	private final String description;

	private HttpResponseStatus(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	/** The standard reason phrase of this status. */
	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return code + " " + description;
	}
}
