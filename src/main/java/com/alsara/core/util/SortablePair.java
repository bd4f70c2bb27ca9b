package com.alsara.core.util;

/**
 * A value ordered by its key.
 */
public final class SortablePair<V> implements Comparable<SortablePair<V>> {

	private final Comparable key;

	private final V value;

	public SortablePair(Comparable key, V value) {
		this.key = key;
		this.value = value;
	}

	public V getValue() {
		return value;
	}

	@SuppressWarnings("unchecked")
	public int compareTo(SortablePair<V> other) {
		return key.compareTo(other.key);
	}
}
