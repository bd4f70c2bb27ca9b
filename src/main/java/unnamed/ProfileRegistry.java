/*
 * Holds, per chat group, a copy of each FriendGroup from FriendGroup.all(), keyed by lower-cased
 * name. Lookups by name ignore case, and a miss falls back to a linear scan that matches the id
 * exactly, so a group can be found by either.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class ProfileRegistry {
	/**
	 * Two source groups whose names differ only in case share one key, and the later one replaces
	 * the earlier.
	 */
	private ConcurrentHashMap profilesByName = new ConcurrentHashMap<Object, Object>();
	private final ChatGroup room;
	private String name;

	public ProfileRegistry(final ChatGroup ctx) {
		room = ctx;
		for (final Iterator<FriendGroup> iterator = FriendGroup.all(); iterator.hasNext();) {
			final FriendGroup source = iterator.next();
			final FriendGroup ctrl = new FriendGroup(source.getName(), source.getId());
			profilesByName.put(ctrl.getName().toLowerCase(), ctrl);
		}
	}

	public final FriendGroup get(final String name) {
		// A null name throws. Clients name a group by its id (the "g" element's), the server by name.
		final FriendGroup group = (FriendGroup) profilesByName.get(name.toLowerCase());
		if (group != null) return group;
		for (final FriendGroup each : values()) {
			if (each.getId().equals(name)) return each;
		}
		return null;
	}

	public final FriendGroup[] values() {
		// Returns a snapshot array sized to the map's current count.
		return (FriendGroup[]) profilesByName.values().toArray(new FriendGroup[profilesByName.size()]);
	}

	public final ChatGroup getRoom() {
		return room;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}
}
