package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/**
 * This handler is responsible for request user group list.
 */
public class UserGroupListHandler extends AbstractRequestHandler {
    private static final Logger log = Logger.getLogger(UserGroupListHandler.class);

    /**
     * Handle to send out a group list which included all user groups. This method will send all
     * user groups as a group list message to client.
     *
     * @param session The session for group list messages writing.
     * @param message The specific group list request message from client.
     */
    public final void handle(final ProtocolSession session, final Object message) {
        Session2 member = findUser(session, message);
        // No user found: nothing is sent.
        if (member == null)
            return;
        if (!member.isLoggedIn()) {
            ClientModes.onDisconnect(session);
            return;
        }
        ChatGroup group = member.getContext();
        String userId = member.getName();
        PermissionFlags store = member.getProfile().getStore();
        // Without flag 15 the request is only logged, and the client gets no reply.
        if (!store.getFlag15()) {
            StringBuffer sb = new StringBuffer();
            sb
                    .append("Request user group list, no permission - ").append(
                            userId);
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogSource(log), sb.toString(),
                            0));
            return;
        }

        // The list message comes from the group's extras under the name RQUGPLST. It is written
        // through the member's message listener.
        Message2 returnMessage = group.getExtras().createMessage("RQUGPLST");

        member.getMessageListener().write2(returnMessage);
    }
}
