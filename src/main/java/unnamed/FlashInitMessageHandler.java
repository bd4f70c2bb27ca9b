/*
 * Answers a flash transport init message. The channel must be removable from
 * ConnectionLimiter.sessions; otherwise the event is logged through a delayed task and the channel
 * closed. A server-address channel then gets a copy of the message back, and any other channel is
 * closed.
 */
package unnamed;

import org.apache.log4j.Logger;

public class FlashInitMessageHandler implements ActionHandler {

    private final Logger logger = Logger.getLogger(FlashInitMessageHandler.class);

    @Override
    public final void handle(ProtocolSession channel, Object messageObj) {
        Message2 message = (Message2) messageObj;
        if (ConnectionLimiter.sessions.remove(channel) == null) {
            com.alsara.core.util.TaskExecutor.getInstance().execute(new com.alsara.core.util.DelayLoggerTask(new com.alsara.core.util.LogSource(logger), "Invalid flash media transport message -- init, connection close", 0));
            channel.close(0);
            return;
        }
        if (com.alsara.jchat.JChatServerConfig.isServerAddress(channel)) {
            channel.write2(message.clone());
        } else {
            channel.close(0);
        }
    }
}
