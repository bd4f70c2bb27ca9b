package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the data store (connection pool) that the server reads and writes through; the data
 * transfer switches from the export manager to the import manager (DataTransferTask).
 */
public class DataManager {

	private final CopyOnWriteArrayList<DefaultDataListener> listeners = new CopyOnWriteArrayList<DefaultDataListener>();

	private DatabasePool dataStore;

	public final void addListener(DefaultDataListener listener) {
		listeners.add(listener);
	}

	public final DatabasePool getDataStore() {
		return dataStore;
	}

	public final void setDataStore(DatabasePool dataStore) {
		this.dataStore = dataStore;
		for (DefaultDataListener l : listeners) {
			l.storeChanged(this, dataStore);
		}
	}
}
