/*
 * Keeps two thread-safe registries keyed by lowercased name, one of TextPayload handlers and one
 * of DefaultHandler2 listeners. Registering a name that differs only in case replaces the earlier
 * entry. The getters return array snapshots in the map's unspecified order, and each count and
 * clear method acts on one registry.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public abstract class HandlerRegistry extends FlagState {

	private ConcurrentHashMap handlersByName;
	private ConcurrentHashMap listenersByName;

	public HandlerRegistry() {
		this.handlersByName = new ConcurrentHashMap();
		this.listenersByName = new ConcurrentHashMap();
	}

	public final void register(final String name, final TextPayload handler) {
		// A null name throws NullPointerException here, and ConcurrentHashMap rejects a null
		// handler the same way.
		handlersByName.put(name.toLowerCase(), handler);
	}

	public final TextPayload[] getHandlers() {
		return (TextPayload[]) handlersByName.values().toArray(new TextPayload[0]);
	}

	public final int handlerCount() {
		return handlersByName.size();
	}

	public final void clearHandlers() {
		handlersByName.clear();
	}

	public final void registerListener(String name, DefaultHandler2 listener) {
		listenersByName.put(name.toLowerCase(), listener);
	}

	public final DefaultHandler2[] getListeners() {
		return (DefaultHandler2[]) listenersByName.values().toArray(new DefaultHandler2[0]);
	}

	public final int listenerCount() {
		return listenersByName.size();
	}

	public final void clearListeners() {
		listenersByName.clear();
	}

}
