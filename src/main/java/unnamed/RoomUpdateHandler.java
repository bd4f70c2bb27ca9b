/*
 * Delivers room updates to a named member. buildRoomUpdate wraps one child message in an "SRU"
 * envelope addressed by group name "gn" and user name "un". handle unwraps such an envelope and
 * writes every child to that member's listener. A child named "d", in any letter case, also
 * disconnects the member after it is written.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unchecked")
public final class RoomUpdateHandler extends AbstractRequestHandler {

    public final void handle(ProtocolSession session, Object message) {
        Message2 msg = (Message2) message;
        String groupName = msg.getParam("gn").getValue();
        String userName = msg.getParam("un").getValue();
        ChatGroup group = ChatGroup.getGroup(groupName);
        Session2 src;

        // An unknown group or user drops the update silently.
        if (group != null && (src = group.findMemberByName(userName)) != null) {
            List children = msg.getChildren();
            for (Iterator i = children.iterator(); i.hasNext();) {
                Message2 c = (Message2) i.next();
                src.getMessageListener().write(c);
                if (c.getName().equalsIgnoreCase("d")) {
                    ClientModes.onDisconnect(src.getMessageListener());
                }
            }
        }
    }

    public static Message2 buildRoomUpdate(String grn, String un, Message2 child) {
        Message2 msg = new Message2("SRU");
        msg.addParam("gn", grn);
        msg.addParam("un", un);
        msg.addChild(child);

        return msg;
    }
}
