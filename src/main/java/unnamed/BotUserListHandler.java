/*
 * Answers a bot connection's user-list request. The dispatcher finds a session by the numeric type
 * 't' and the id 'a'. For the member keyed by 'msgr', each active listener whose room's server has
 * user access enabled adds the secondary node of every non-forwarded user as a child of the reply.
 * The reply gets a 'gpn' param and is written back on this connection.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

/**
 * This handle is responsible for user list requests from bot connections.
 * <p/>
 * This handler collects the entries of the users of all active rooms of the addressed member and
 * sends them back to the bot together with the group name.
 */
public class BotUserListHandler implements ActionHandler {

    private final Logger log = Logger.getLogger(BotUserListHandler.class);

    /**
     * {@inheritDoc}
     */
    public final void handle(final ProtocolSession session, final Object message) {
        Message2 request = (Message2) message;
        int type = Integer.parseInt(request.getParam("t").getValue());
        String id = request.getParam("a").getValue();
        ChatSession dispatchSession = null;

        dispatchSession = JChatServerConfig.getDispatcher().findByIdAndName(type, id);
        // The session that was found must own this very connection; otherwise only a log entry is
        // made and nothing is sent back.
        if ((dispatchSession != null) && (dispatchSession.getChannel().equals(session))
            ) {
            String memberKey = request.getParam("msgr").getValue();
            // The reply starts as a clone of the request, so the request's name and its params
            // 't', 'a' and 'msgr' come back to the bot.
            Message2 returnMessage = request.clone();
            ChatRoom chatRoom = dispatchSession.findMember(memberKey);
            // When the member has no listeners, 'gpn' falls back to 'default'. Otherwise it is the
            // first listener's group name, even if that room was skipped for being inactive.
            if (chatRoom != null) {
                ChannelListener[] listeners = chatRoom.getListeners();

                ChatRoom2 room;
                for (int i = 0; i < listeners.length; i++) {
                    ChannelListener channelListener = listeners[i];
                    room = channelListener.getRoom();
                    if (room.getServer().getUserAccess().isEnabled()
                            && channelListener.isActive()) {
                        Session2[] sessions = room.getUsers();
                        for (int j = 0; j < sessions.length; j++) {
                            Session2 session0 = sessions[j];
                            if (!session0.isForwarded()) {
                                // A user whose entry throws is skipped, and the loop goes on with
                                // the remaining users.
                                try {
                                    Message2 entry = session0.getSecondaryNode();
                                    if (entry != null) {
                                        returnMessage.addChild(entry);
                                    }
                                } catch (Exception e) {
                                    // skip entries that cannot be built.
                                }
                            }
                        }
                    }
                }
                // set the group name.
                returnMessage.addParam("gpn", chatRoom.getListeners().length > 0 ? chatRoom.getListeners()[0].getRoom()
                    .getServer().getGroupName() : "default");
            } else {
                // Unknown member key: the reply carries no user entries and the group name
                // 'default'.
                returnMessage.addParam("gpn", "default");
            }
            // send the list back to the bot
            session.write2(returnMessage);
        } else {
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogSource(log),
                            "Invalid bot message -- request user list, connection close",
                            0));
        }
    }
}
