/*
 * Runs the base class's room validations and remaps a result count of 12 before handing the result
 * to the callback: to 4 when checking a user, to 3 when checking an existing user.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Chat session handler that replaces a result count of 12 before passing the result on.
 */
public final class OfflineHandler extends ChatSessionBase {

    /**
     * Default constructor.
     */
    public OfflineHandler() {
        new AtomicLong(0L);
    }

    /**
     * {@inheritDoc}
     */
    public final void checkUser(ConfigState r, final String id, final String name,
        final ChatGroup group,
        final ChatRoom2 accessPolicy, final Session2 user,
        final ResponseHandler callback) {

        // A result passed in by the caller skips validation; validateCreateRoom runs only when r
        // is null.
        if (r == null) {
            r = validateCreateRoom(id, name, group, accessPolicy);
        }

        if (r.getCount() == 12) {
            r.setCount(4);
        }
        callback.onResult(r, null);
    }

    /**
     * {@inheritDoc}
     */
    public final void checkUserExists(final String name, final ChatGroup group,
        final ChatRoom2 accessPolicy,
        final Session2 user, final ResponseHandler callback) {
        ConfigState r = validateRoomUpdate(name, group, user);        
        if (r.getCount() == 12) {
            r.setCount(3);
        }
        callback.onResult(r, null);
    }
}
