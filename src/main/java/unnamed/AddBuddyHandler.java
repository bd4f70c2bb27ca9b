/*
 * Handles a request to add a buddy to one of the user's friend groups. It replies with a numeric
 * "r" code on the echoed request when the add fails. On success it sends only a "NewBuddy" notice.
 * The request needs a logged-in user whose group has its proxy off and its queue on, or it ends
 * with no reply. On success the entry goes into the target group, and the buddy gets the user in
 * their "stranger" group unless the buddy already lists the user somewhere.
 */
package unnamed;

public final class AddBuddyHandler extends AbstractRequestHandler {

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

        ChatGroup chatGroup;
        if ((chatGroup = u.getContext()) == null) {
            return;
        }

        // Falls back to the "Friends" group (seeded with the schema) when "gid" is absent.
        String group = "Friends";
        // Both checks end the request silently, before any parameter is read.
        if (chatGroup.getProxy().isEnabled()) return;
        if (!chatGroup.getQueue().isEnabled()) return;
        
        if (msg.getParam("gid") != null) {
            group = msg.getParam("gid").getValue();
        }
        String buddy = msg.getParam("bid").getValue();
        FriendGroup target = u.getBuddyList().get(group);
        Session2 buddyUser = u.getContext().getUser(buddy);
        // Codes are checked in order: 8 guest sender, 3 unknown target group, 4 buddy not in this
        // group, 7 guest buddy, 5 already in the target, 9 over the limit, 0 added.
        int code;
        if (u.isGuest()) {
            code = 8;
        } else if (target == null) {
            code = 3;
        } else if (buddyUser == null) {
            code = 4;
        } else if (buddyUser.isGuest()) {
            code = 7;
        } else if (!target.containsItem(buddy)) {
            // buddies outside the stranger group, not counting state 3
            int count = 0;
            for (FriendGroup buddyGroup : u.getBuddyList().values()) {
                if (!buddyGroup.getName().equalsIgnoreCase("stranger")) {
                    for (ConnectionInfo entry : buddyGroup.getItems()) {
                        if (entry.getCount() != 3) {
                            count++;
                        }
                    }
                }
            }
            // The limit counts entries outside "stranger" groups (name compared ignoring case)
            // whose state is not 3; for example 999 counted entries still allow an add, and 1000
            // gives code 9.
            if (count >= 1000) {
                code = 9;
            } else {
                ConnectionInfo added = u.getBuddyList().get("stranger").getItem(buddy);
                // An entry already in the user's stranger group is reused: state 1 stays 1, any
                // other state becomes 2, and its label becomes the target group's name.
                if (added != null) {
                    if (added.getCount() != 1) {
                        added.setCount(2);
                    }
                    added.setLabel(target.getName());
                } else {
                    added = new ConnectionInfo(target.getName(), buddy, buddy, false, 1);
                }
                target.addItem(added);
                Message2 notice = new Message2("NewBuddy");
                Message2 groupElement = target.toElement();
                groupElement.addChild(RoomUtils.buildUserElement(u.getContext(), added));
                notice.addChild(groupElement);
                u.getMessageListener().send(notice);

                // Checks every group of the buddy for the user's name, so a mutual listing in any
                // group prevents the stranger entry.
                boolean known = false;
                for (FriendGroup buddyGroup : buddyUser.getBuddyList().values()) {
                    if (buddyGroup.containsItem(u.getName())) {
                        known = true;
                        break;
                    }
                }
                if (!known) {
                    FriendGroup strangers = buddyUser.getBuddyList().get("stranger");
                    strangers.addItem(new ConnectionInfo(strangers.getName(), u.getName(), u.getName(), false, 1));
                }
                code = 0;
            }
        } else {
            code = 5;
        }
        // Only failures echo a clone of the request, so the incoming message is left unchanged.
        if (code != 0) {
            msg = msg.clone();
            msg.addParam("r", String.valueOf(code));
            u.getMessageListener().send(msg);
        }
    }
}
