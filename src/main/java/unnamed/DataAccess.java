package unnamed;

/**
 * A group's ban list. The public operations keep the list in store and call the hooks, which a
 * subclass implements to persist the list (SessionSyncTask saves it through the server link).
 * Result codes follow BanHandler: 0 success, 1 already banned, 2 error, 3 not in ban list.
 */
public abstract class DataAccess {
	protected final BanFilter store = new BanFilter();

	/** Loads the list from persistent storage. */
	public abstract void syncAll();

	public abstract int onAdd(NumericRange range, BanRecord record);

	public abstract int onRemove(NumericRange range);

	public abstract int onClear();

	/** Drops expired entries. */
	public abstract void onTick();

	public final void init() {
		syncAll();
	}

	public final void flush() {
		onTick();
	}

	public final boolean add(NumericRange range, BanRecord record) {
		return store.add(range, record);
	}

	public final BanRecord remove(NumericRange range) {
		return store.remove(range);
	}

	public final void clear() {
		store.clear();
	}

	public final BanRecord[] getData() {
		return store.getRecords();
	}

	public final BanRecord[] getRecords() {
		return store.getRecords();
	}

	public final BanRecord[] getBanRecords() {
		return store.getRecords();
	}

	public final int addBan(NumericRange range, BanRecord record) {
		return onAdd(range, record);
	}

	public final int banUser(NumericRange range, BanRecord record) {
		return onAdd(range, record);
	}

	public final int unban(NumericRange range) {
		return onRemove(range);
	}

	public final int clearAll() {
		return onClear();
	}

	/** Lists a ban received from another server without saving it again. */
	public final void recordMessage(NumericRange range, BanRecord record) {
		store.configure(range, record);
	}

	public final boolean isBanned(NumericRange range) {
		return store.contains(range);
	}

	public final boolean isReserved(NumericRange range) {
		return store.contains(range);
	}

	public final boolean contains(Object key) {
		return key instanceof NumericRange && store.contains((NumericRange) key);
	}
}
