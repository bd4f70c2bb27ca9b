package unnamed;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class represents a friend group. The friend group is typically a group of a user's
 * friends.
 */
public final class FriendGroup {

    /**
     * Global registry keyed by group id. Registering a second group with the same id replaces the
     * first. ConcurrentHashMap rejects a null id.
     */
    private static final ConcurrentHashMap registry = new ConcurrentHashMap();

    private String id;

    private String name;

    private ConcurrentHashMap items = new ConcurrentHashMap();

    /**
     * Register a <code>FriendGroup</code> into global registry.
     *
     * @param group The friend group to register.
     */
    public static void register(final FriendGroup group) {
        registry.put(group.id, group);
    }

    
    /**
     * Weakly consistent: groups registered during iteration may or may not appear, and no
     * ConcurrentModificationException is thrown.
     */
    public static Iterator all() {
        return registry.values().iterator();
    }

            
    public FriendGroup(final String name, final String id) {
        this.name = name;
        this.id = id;
    }

    /**
     * The identifier of this friend group.
     *
     * @return The ID of this friend group.
     */
    public final String getId() {
        return id;
    }

    /**
     * Add a new contact info to friend list. The key to store contact info is the lower case host
     * of friend.
     *
     * @param item The specific contact info to add to this friend group.
     */
    public final void addItem(final ConnectionInfo item) {
        // Keyed by the lower-cased host, so two items whose hosts differ only in case replace each
        // other. The lookups below lower-case their argument to match; a null id throws.
        items.put(item.getHost().toLowerCase(), item);
    }

    public final boolean containsItem(final String id) {
        return items.containsKey(id.toLowerCase());
    }

    public final ConnectionInfo removeItem(final String id) {
        return (ConnectionInfo) items.remove(id.toLowerCase());
    }

    public final ConnectionInfo getItem(final String id) {
        return (ConnectionInfo) items.get(id.toLowerCase());
    }

    public final ConnectionInfo[] getItems() {

        // A snapshot. If items change meanwhile, toArray returns a new array when the presized one
        // does not fit.
        return (ConnectionInfo[]) items.values()
                .toArray(new ConnectionInfo[items.size()]);
    }

    /**
     * Wrap the 'FriendGroup' object into a <code>Message2</code>.
     *
     * @return The wrapper message object which contains entities of 'FriendGroup' object.
     */
    public final Message2 toElement() {
        // Only the id is written. The name and items are left out.
        Message2 group = new Message2("g");
        group.addParam("id", id);
        return group;
    }

    /**
     * Retrieve the friend group name.
     *
     * @return The name of this friend group.
     */
    public final String getName() {
        return name;
    }

   

    /** Names callers use: add = addItem, getBuddies/getMembers = getItems. */
    public final void add(final ConnectionInfo item) { addItem(item); }
    public final ConnectionInfo[] getBuddies() { return getItems(); }
    public final ConnectionInfo[] getMembers() { return getItems(); }
}
