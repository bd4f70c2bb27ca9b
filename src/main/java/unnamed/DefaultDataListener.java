package unnamed;

/**
 * Listener of a DataManager: reports on the console when the manager gets its data store.
 */
public class DefaultDataListener {

	public void storeChanged(DataManager manager, DatabasePool store) {
		System.out.println("Data store ready: " + (store == null ? "none" : store.getClass().getSimpleName()));
	}
}
