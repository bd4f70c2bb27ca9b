package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ban / flood / history list: ranges with their ban record. An entry whose record has a duration
 * above 0 runs out at start time + duration (removed by expire); others stay until removed.
 */
public final class BanFilter {
	private final Map<NumericRange, BanRecord> entries = new LinkedHashMap<NumericRange, BanRecord>();

	/** False when an equal range is already listed. */
	public final synchronized boolean add(NumericRange range, BanRecord record) {
		if (entries.containsKey(range)) {
			return false;
		}
		entries.put(range, record);
		return true;
	}

	/** Sets the entry for range, replacing one already listed. */
	public final synchronized void configure(NumericRange range, BanRecord record) {
		entries.put(range, record);
	}

	/** Lists range with a record started now and no duration. */
	public final synchronized void push(NumericRange range) {
		BanRecord record = new BanRecord();
		record.setStartTime(System.currentTimeMillis());
		entries.put(range, record);
	}

	/** True when a listed range matches key. */
	public final synchronized boolean contains(NumericRange key) {
		for (NumericRange range : entries.keySet()) {
			if (range.matches(key)) {
				return true;
			}
		}
		return false;
	}

	public final boolean matches(NumericRange key) {
		return contains(key);
	}

	public final synchronized BanRecord remove(NumericRange range) {
		return entries.remove(range);
	}

	public final synchronized void clear() {
		entries.clear();
	}

	public final synchronized BanRecord[] getRecords() {
		return entries.values().toArray(new BanRecord[0]);
	}

	/** Removes the entries run out at now and returns their records. */
	public final synchronized ArrayList expire(long now) {
		ArrayList expired = new ArrayList();
		for (Iterator<Map.Entry<NumericRange, BanRecord>> it = entries.entrySet().iterator(); it.hasNext();) {
			BanRecord record = it.next().getValue();
			if (record != null && record.getDuration() > 0 && record.getStartTime() + record.getDuration() <= now) {
				expired.add(record);
				it.remove();
			}
		}
		return expired;
	}
}
