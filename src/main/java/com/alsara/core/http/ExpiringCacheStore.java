package com.alsara.core.http;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A CacheStore whose entries are dropped a fixed number of seconds after they were stored.
 */
public class ExpiringCacheStore implements CacheStore {

	private final long timeoutMillis;

	private final Map<Object, Entry> entries = new ConcurrentHashMap<Object, Entry>();

	public ExpiringCacheStore(int timeoutSeconds) {
		this.timeoutMillis = timeoutSeconds * 1000L;
	}

	public Object get(Object key) {
		Entry entry = entries.get(key);
		if (entry == null) {
			return null;
		}
		if (entry.expires <= System.currentTimeMillis()) {
			entries.remove(key, entry);
			return null;
		}
		return entry.value;
	}

	public void put(Object key, Object value) {
		purge();
		entries.put(key, new Entry(value, System.currentTimeMillis() + timeoutMillis));
	}

	public void remove(Object key) {
		entries.remove(key);
	}

	private void purge() {
		long now = System.currentTimeMillis();
		for (Iterator<Entry> it = entries.values().iterator(); it.hasNext();) {
			if (it.next().expires <= now) {
				it.remove();
			}
		}
	}

	private static final class Entry {
		final Object value;
		final long expires;

		Entry(Object value, long expires) {
			this.value = value;
			this.expires = expires;
		}
	}
}
