/*
 * Handles a bot's unban message. It first checks that t and a name a bot session bound to this
 * channel. It then finds the member named by msgr and lifts the ban on the user value in the group
 * of each room that member is in. The reply, a copy of the message, adds the group name gpn and
 * the status r.
 */
package unnamed;

import org.apache.log4j.Logger;

public class UnbanMessageHandler implements ActionHandler {

    private final Logger logger = Logger.getLogger(UnbanMessageHandler.class);

    @Override
    public final void handle(ProtocolSession channel, Object messageObj) {
        Message2 message = (Message2) messageObj;
        int type = Integer.parseInt(message.getParam("t").getValue());
        String authToken = message.getParam("a").getValue();
        String userName = "";
        // user is optional, but an absent or empty value ends handling with no reply, before any
        // session check.
        if (message.getParam("user") != null) {
            userName = message.getParam("user").getValue();
        }
        if (userName.length() == 0) {
            return;
        }

        ChatSession botSession = com.alsara.jchat.JChatServerConfig.getDispatcher().findByIdAndName(type, authToken);
        // Unlike login, a failed check here is logged without closing the channel or replying.
        if (botSession == null || !botSession.getChannel().equals(channel)) {
            com.alsara.core.util.TaskExecutor.getInstance().execute(new com.alsara.core.util.DelayLoggerTask(new com.alsara.core.util.LogSource(logger), "Invalid bot message -- unban, connection close", 0));
            return;
        }

        String targetUserName = message.getParam("msgr").getValue();
        // Status 2 is reported when msgr names no member or the member has no listeners.
        int result = 2;
        ChatRoom room = botSession.findMember(targetUserName);
        Message2 reply = message.clone();
        if (room != null) {
            ChannelListener[] listeners = room.getListeners();
            // Each listener's group is unbanned in turn, and result keeps only the last call's
            // value: listeners returning 0, 0 and 1 give r=1.
            for (int i = 0; i < listeners.length; ++i) {
                ChatRoom2 chatRoom = listeners[i].getChatRoom();
                ChatGroup group = chatRoom.getServer();
                DataAccess clientLink = group.getClientLink();
                // An IP-shaped user value goes in the second NumericRange slot; any other value
                // goes in the first.
                if (com.alsara.core.util.AddressUtil.isIpAddress(userName)) {
                    result = clientLink.unban(new NumericRange(null, userName, null));
                } else {
                    result = clientLink.unban(new NumericRange(userName, null, null));
                }
            }
            // gpn names the first listener's group, which need not be the group whose result is
            // reported.
            reply.addParam("gpn", listeners.length > 0 ? listeners[0].getChatRoom().getServer().getGroupName() : "default");
        } else {
            reply.addParam("gpn", "default");
        }
        reply.addParam("r", String.valueOf(result));
        channel.write2(reply);
    }
}
