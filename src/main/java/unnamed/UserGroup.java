package unnamed;

/**
 * This class represent a user group with a lower case name and its permission flags.
 */
public final class UserGroup {

    private final String name;

    /**
     * Each group owns its own flags. Changes made through getStore apply directly to this group.
     */
    private final PermissionFlags store = new PermissionFlags();

    /**
     * Construct the <code>UserGroup</code> instance with specific name.
     *
     * @param name Group name used to construct a new <code>UserGroup</code> instance.
     */
    public UserGroup(final String name) {
        // Lower-cased once here, using the default locale. A null name throws
        // NullPointerException.
        this.name = name.toLowerCase();
    }

    /**
     * Retrieve the name of the group.
     *
     * @return The lower case name of the group.
     */
    public final String getName() {
        return name;
    }

    /**
     * Retrieve the permission flags of this group.
     *
     * @return The permission flags of this group.
     */
    public final PermissionFlags getStore() {
        return store;
    }

    /** The names callers use for the flags of this group (all the same PermissionFlags). */
    public final PermissionFlags getPermissions() { return store; }
    public final PermissionFlags getSettings() { return store; }
    public final PermissionFlags getRights() { return store; }
    public final PermissionFlags getRole() { return store; }
    public final PermissionFlags getPermissionGroup() { return store; }

}
