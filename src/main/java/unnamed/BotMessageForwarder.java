package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

/**
 * This handler is responsible for handling messages from bot connections - the forwarded
 * messages are sent as talk messages to the rooms of the addressed member.
 */
public class BotMessageForwarder implements ActionHandler {

    private final Logger log = Logger.getLogger(BotMessageForwarder.class);

    /**
     * {@inheritDoc}
     */
    public final void handle(final ProtocolSession session, final Object message) {
        Message2 request = (Message2) message;
        // A non-numeric 't' makes parseInt throw NumberFormatException out of handle before any
        // lookup.
        int type = Integer.parseInt(request.getParam("t").getValue());
        String id = request.getParam("a").getValue();
        ChatSession dispatchSession = null;

        dispatchSession = JChatServerConfig.getDispatcher().findByIdAndName(type, id);
        // The message is acted on only when the chat session found for 't' and 'a' belongs to this
        // same connection. Otherwise it is only logged.
        if ((dispatchSession != null) && (dispatchSession.getChannel().equals(session))
            ) {
            String key = request.getParam("msgr").getValue();
            ChatRoom chatRoom = dispatchSession.findMember(key);
            if (chatRoom != null) {
                ChannelListener[] listeners = chatRoom.getListeners();
                ChatRoom2 room;
                for (int i = 0; i < listeners.length; i++) {
                    ChannelListener channelListener = listeners[i];
                    room = channelListener.getRoom();
                    if (room.getServer().getUserAccess().isEnabled()
                        && channelListener.isActive()) {
                        // Each active listener gets its own clone. The clone is renamed TalkMsg,
                        // then broadcast to the room and sent to the member.
                        Message2 talkMessage = request.clone();
                        talkMessage.setName("TalkMsg");
                        room.broadcastFiltered(talkMessage, null, null, 0);
                        channelListener.sendToMember(talkMessage, key);
                    }
                }
            }
        } else {
            // Only a log entry is queued here. This handler does not touch the session.
            TaskExecutor.getInstance().execute(
                new DelayLoggerTask(new LogSource(log),
                    "Invalid bot message, connection close",
                    0));
        }
    }
}
