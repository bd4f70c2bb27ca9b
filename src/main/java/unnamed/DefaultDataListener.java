package unnamed;

/**
 * Listener of a DataManager: when the manager gets its data store, makes it the current global
 * store (the pool the groups and the registry read) and reports it on the console.
 */
public class DefaultDataListener {

	public void storeChanged(DataManager manager, DatabasePool store) {
		if (store != null) {
			DatabasePoolFactory.useStore(store);
		}
		System.out.println("Data store ready: " + (store == null ? "none" : store.getClass().getSimpleName()));
	}
}
