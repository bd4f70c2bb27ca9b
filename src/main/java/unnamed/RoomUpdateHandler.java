package unnamed;

import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unchecked")
public final class RoomUpdateHandler extends AbstractServerCommand {

    public final void handle(ProtocolSession session, Object message) {
        Message msg = (Message) message;
        String groupName = msg.getParam("gn").getValue();
        String userName = msg.getParam("un").getValue();
        ChatGroup group = ChatGroup.getGroup(groupName);
        Session src;

        // An unknown group or member drops the whole update silently.
        if (group != null && (src = group.findMemberByName(userName)) != null) {
            List children = msg.getChildren();
            for (Iterator i = children.iterator(); i.hasNext();) {
                Message c = (Message) i.next();
                src.getMessageListener().write(c);
                // A "d" child (any case) disconnects the member only after it has been written, so
                // the member still receives it.
                if (c.getName().equalsIgnoreCase("d")) {
                    DisconnectHandler.onDisconnect(src.getMessageListener());
                }
            }
        }
    }

    /**
     * Builds the SRU message that handle reads: gn, un and one child.
     */
    public static Message buildRoomUpdate(String grn, String un, Message child) {
        Message msg = new Message("SRU");
        msg.addParam("gn", grn);
        msg.addParam("un", un);
        msg.addChild(child);

        return msg;
    }
}
