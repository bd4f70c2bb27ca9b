package com.alsara.core.http;

/**
 * A shared store of values (e.g. prepared response content) kept by key.
 */
public interface CacheStore {

	/** The value stored under key, or null when there is none (or it expired). */
	Object get(Object key);

	void put(Object key, Object value);

	void remove(Object key);
}
