// Stands in for the Apache AsyncWeb library (org.apache.asyncweb.common), which no registry serves:
// written from this project's callers.
package org.apache.asyncweb.common;

import java.util.List;
import java.util.Map;

import org.apache.mina.common.IoBuffer;

/**
 * What requests and responses share: version, headers and body.
 */
public interface HttpMessage {

	HttpVersion getProtocolVersion();

	/**
	 * All headers, name to values; names are matched without regard to case. The map cannot be
	 * modified.
	 */
	Map<String, List<String>> getHeaders();

	/** The first value of the named header (name matched without regard to case), or null. */
	String getHeader(String name);

	boolean containsHeader(String name);

	/** The body; never null (empty when there is none). */
	IoBuffer getContent();
}
