/*
 * Answers a member's request by writing back a converted clone of it. findUser resolves the
 * member, and a member who is not logged in is disconnected. A member whose profile flags lack
 * flag07 is only logged. The reply is sent only while the group's user access is enabled, and the
 * refused paths write nothing back.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

/**
 * This handler is responsible for handling user request crrc bot list.
 */
public class BotListHandler extends AbstractRequestHandler {

    /**
     * The logger for this class.
     */
    private static final Logger log = Logger.getLogger(BotListHandler.class);

    /**
     * {@inheritDoc}
     */
    public final void handle(final ProtocolSession session, final Object message) {
        Message2 request = (Message2) message;
        Session2 member = findUser(session, message);
        // No member for this session: the request is dropped silently.
        if (member == null) {
            return;
        }
        if (!member.isLoggedIn()) {
            ClientModes.onDisconnect(session);
            return;
        }
        ChatGroup group = member.getContext();
        String userId = member.getName();
        PermissionFlags store = member.getProfile().getStore();
        if (!store.getFlag07()) {
            StringBuffer sb = new StringBuffer();
            sb
                    .append("Request crrc bot list, no permission - ").append(
                            userId);
            // The refusal goes to a DelayLoggerTask on the task executor, and the client gets no
            // reply.
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogSource(log), sb.toString(),
                            0));
            return;
        }

        EmptyRequestHandler ccsb = group.getUserAccess();
        if (ccsb.isEnabled()) {
            //clone the request message.
            Message2 messageClone = request.clone();
            Message2 botList = JChatServerConfig.getDispatcher().toElement(messageClone);
            //send message to client
            member.getMessageListener().write2(botList);
        }

    }

}
