/*
 * Sets a count code on a ConfigState for a room-creation check. A blank user name, an empty
 * password or a user who is not a super admin gets 3, and a super admin with a password gets 12.
 * process then resolves 12 to 5 or 1 by matching the password.
 */
package unnamed;

import com.alsara.jchat.JChatServerConfig;

/**
 * Name validation handler concrete class.
 * 
 */
public final class NameValidationHandler extends AuthCheckHandler {

    @Override
    protected final ConfigState validateCreateRoom(String user, String passwd, ChatGroup group,
            ChatRoom2 space) {
        ConfigState s = new ConfigState();
        s.setCount(3);
        // enabled records an empty password and drives the second branch.
        s.setEnabled(passwd.length() == 0);

        // blank user name
        if (user.trim().length() == 0) {
            s.setCount(3);

        } else if (s.isEnabled()) {
            // empty password
            s.setCount(3);

        } else if (!JChatServerConfig.isSuperAdmin(user)) {
            s.setCount(3);

        } else {
            // super admin with a password; the password is checked in process
            s.setCount(12);
        }
        return s;
    }

    @Override
    public final void process(ConfigState s, String u, String p, boolean canCreate, ChatGroup g,
            ChatRoom2 r, Session2 currentUser, ResponseHandler handler) {
        // A null state is computed here, so callers may skip validateCreateRoom.
        if (s == null) {
            s = validateCreateRoom(u, p, g, r);
        }
        // Only code 12 needs the password check; every other code reaches the handler unchanged.
        if (s.getCount() == 12) {
            AccountCredentials admin = JChatServerConfig.getSuperAdmin(u);
            if (admin.matches(p)) {
                s.setCount(5);
            } else {
                s.setCount(1);
            }
        }
        handler.onResult(s, null);
    }

}
