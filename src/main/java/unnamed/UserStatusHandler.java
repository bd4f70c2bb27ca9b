/*
 * Applies a user's status change. "st" is parsed, and a missing or non-numeric value gives 0, so a
 * user at status 2 sending "st=abc" is set to 0. Only a changed value is stored and broadcast.
 * broadcastStatus sends a "UCST" message to the user, to the room from the user's access policy,
 * and to buddies.
 */
package unnamed;

public final class UserStatusHandler extends AbstractRequestHandler {

    private static final UserStatusHandler INSTANCE = new UserStatusHandler();

    public static UserStatusHandler getInstance() {
        return INSTANCE;
    }

    private UserStatusHandler() {
        super();
    }

    public final void handle(final ProtocolSession conn, final Object obj) {
        Message2 msg = (Message2) obj;
        Session2 u;
        if ((u = findUser(conn, obj)) == null) {
            return;
        }

        if (!u.isLoggedIn()) {
            ClientModes.onDisconnect(conn);
            return;
        }

        ChatGroup group;
        int stat = 0;
        if ((group = u.getContext()) == null) {
            return;
        }

        try {
            stat = Integer.parseInt(msg.getParam("st").getValue());
        } catch (final Exception e) {
            stat = 0;
        }
        // An unchanged status sends nothing.
        if (u.getStatus() != stat) {
            u.setStatus(stat);
            broadcastStatus(group, u, stat, false);
        }
    }

    public final void broadcastStatus(final ChatGroup group, final Session2 u, final int stat,
            final boolean status) {
        Message2 msg = new Message2("UCST");
        // Avatar mode attributes are added only when requested; the status request path passes
        // false.
        if (status) {
            u.applyAvatarModeAttr(msg);
        }
        msg.addParam("un", u.getName());
        msg.addParam("st", String.valueOf(stat));
        u.getMessageListener().send(msg);

        ChatRoom2 room;

        if ((room = u.getAccessPolicy()) != null) {
            room.broadcastFiltered(msg, u.getMessageListener(), null, 0);
        }

        // Buddies are told only when the group's proxy is off and its queue is on, and only for a
        // non-guest user with a buddy list.
        if (!group.getProxy().isEnabled()
                && group.getQueue().isEnabled()) {
            if (!u.isGuest()) {
                ProfileRegistry buddyList = u.getBuddyList();
                if (buddyList != null) {
                    RoomUtils.broadcastToRoom(u, msg, 1);
                }
            }
        }
    }

    

}
