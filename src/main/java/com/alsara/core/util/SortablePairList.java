package com.alsara.core.util;

import java.util.ArrayList;

/**
 * A list of pairs to be sorted by key.
 */
public final class SortablePairList<V> extends ArrayList<SortablePair<V>> {
}
