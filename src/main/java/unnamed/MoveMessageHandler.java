/*
 * Relays a logged-in user's 'ps' value to the user's room. If the group's room handler is
 * disabled, the session gets mode fourteen or twelve, chosen by the default policy's access, and
 * is disconnected. A user with a blank name or nickname is ignored. A user with no room, or whose
 * room's vacr handler is disabled, is logged, sent mode thirteen and disconnected.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

/**
 * This handler is responsible for move messages of a user, which are broadcast to the user's room.
 */
public class MoveMessageHandler extends AbstractRequestHandler {
    private static Logger log = Logger.getLogger(MoveMessageHandler.class);

    /**
     * {@inheritDoc}
     */
    public final void handle(final ProtocolSession session, final Object message) {
        Message2 request = (Message2) message;
        Session2 user = findUser(session, message);
        if (user == null) {
            return;
        }
        if (!user.isLoggedIn()) {
            ClientModes.onDisconnect(session);
            return;
        }
        Message2 messagePS;
        ChatRoom2 room;
        ChatGroup group = user.getContext();
        AvatarChatSettings ccsb = group.getRoomHandler();
        if (!ccsb.isEnabled()) {
            if (group.getDefaultPolicy().getAccess().isAllowed()) {
                session.write2(ClientModes.modeFourteen);
            } else {
                session.write2(ClientModes.modeTwelve);
            }
            ClientModes.onDisconnect(session);
            return;
        }

        // Both the name and the nickname must be non-blank after trimming; otherwise the request
        // is dropped with no reply and no disconnect.
        if ((user.getName().trim().length() != 0)
                && (user.getNickname().trim().length() != 0)) {

            room = user.getAccessPolicy();
            if ((room != null)
                    && room.getVacrHandler().isEnabled()) {
                // The presence is stored on the user before the broadcast. The clone then adds an
                // 'id' param with the user's name to the request's own params.
                user.setPresence(request.getParam("ps").getValue());
                messagePS = request.clone();
                messagePS.addParam("id", user.getName());
                // The sending session and JChatServerConfig.stateStopped go to broadcastFiltered
                // as its filter arguments.
                room.broadcastFiltered(messagePS, session, null, JChatServerConfig.stateStopped);
            } else {
                StringBuffer buf = new StringBuffer();
                buf.append("Error move message from userid:{").append(user.getName())
                        .append("}, ip:{").append(user.getClientName())
                        .append("}, group:{").append(group.getGroupName()).append('}');

                TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogSource(log),
                        buf.toString(), 2));

                session.write2(ClientModes.modeThirteen);
                ClientModes.onDisconnect(session);
            }

        }

    }

}
