// Stands in for the Apache AsyncWeb library (org.apache.asyncweb.common), which no registry serves:
// written from this project's callers.
package org.apache.asyncweb.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The headers a request and a response keep alike: names matched without regard to case.
 */
abstract class DefaultHttpMessage implements HttpMessage {

	protected final Map<String, List<String>> headers = new TreeMap<String, List<String>>(
			String.CASE_INSENSITIVE_ORDER);

	public Map<String, List<String>> getHeaders() {
		return Collections.unmodifiableMap(headers);
	}

	public String getHeader(String name) {
		List<String> values = headers.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	public boolean containsHeader(String name) {
		return headers.containsKey(name);
	}

	public void addHeader(String name, String value) {
		add(headers, name, value);
	}

	static void add(Map<String, List<String>> map, String name, String value) {
		List<String> values = map.get(name);
		if (values == null) {
			values = new ArrayList<String>(1);
			map.put(name, values);
		}
		values.add(value);
	}
}
