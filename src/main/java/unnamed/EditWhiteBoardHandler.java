/*
 * Applies a user's white-board settings to their chat group. After the login and permission
 * checks, it compares the requested enable flag, draw and modify permissions, width and height
 * with the group's send queue. If anything differs, it saves the values to the group configuration
 * and then updates the queue. The reply is a clone of the request with a result code added; it is
 * sent to the user, broadcast as a room update only on success, and logged to the group.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

/**
 * Handles editing of the white board module settings.
 * 
 */
public class EditWhiteBoardHandler extends AbstractRequestHandler {
    private static final Logger logger9 = Logger.getLogger(EditWhiteBoardHandler.class);

    private static int RESULT_SUCCESS = 0;
    private static int RESULT_ERROR = 1;
    private static int RESULT_NOT_ACTIVE_MODULE = 2;
    /**
     * Indexed by the result code, so the three RESULT_ constants must stay 0, 1 and 2 in this
     * order.
     */
    private static String[] RESULT_MESSAGES = { "EDIT_WHITE_BOARD_SUCCESS",
            "EDIT_WHITE_BOARD_ERROR", "EDIT_WHITE_BOARD_NOT_ACTIVE_MODULE" };

    public final void handle(ProtocolSession session, Object msg) {
        Message2 message2 = (Message2) msg;
        Session2 user = findUser(session, msg);
        // Unknown senders are dropped without a reply. Senders that are not logged in are
        // disconnected.
        if (user == null) {
            return;
        }
        if (!user.isLoggedIn()) {
            ClientModes.onDisconnect(session);
            return;
        }
        ChatGroup g = user.getContext();
        String nickname = user.getName();
        // Without white-board permission the request is only logged, at level 0, and no reply is
        // sent.
        if (!user.getProfile().getPermissions().isWhiteBoardAllowed()) {
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogSource(logger9),
                            "edit white board module, no permission - " + nickname, 0));
            return;
        }
        int result = RESULT_SUCCESS;
        try {
            // If the group's current policy entry disallows it, nothing changes and the result is
            // 2.
            if (g.getDefaultPolicy().currentEntry().isAllowed()) {
                // Only the value "1" enables; any other value disables.
                boolean e = message2.getParam("e").getValue().equals("1");
                String udp = message2.getParam("udp").getValue().trim();
                String ump = message2.getParam("ump").getValue().trim();
                // A non-numeric w or h throws NumberFormatException, which the catch turns into
                // result 1.
                int w = Integer.parseInt(message2.getParam("w").getValue());
                int h = Integer.parseInt(message2.getParam("h").getValue());
                // only save when a setting changed
                if (g.getSendQueue().isEnabled() != e
                        || !g.getSendQueue().getUserDrawPermission().equalsIgnoreCase(udp)
                        || !g.getSendQueue().getUserModifyPermission().equalsIgnoreCase(ump)
                        || g.getSendQueue().getWidth() != w || g.getSendQueue().getHeight() != h) {
                    // The member lock serialises this config edit and queue update with other code
                    // that locks on it. Permissions compare case-insensitively, so a change only
                    // in letter case is not saved but still reports success.
                    synchronized (g.getMemberLock()) {
                        Message2 whiteBoardModule = g.getMailer().loadConfig(true).getChild("Modules")
                                .getChild("white-board");
                        whiteBoardModule.addParam("enable", e ? "On" : "Off");
                        whiteBoardModule.addParam("userDrawPermission", udp);
                        whiteBoardModule.addParam("userModifyPermission", ump);
                        whiteBoardModule.addParam("width", String.valueOf(w));
                        whiteBoardModule.addParam("height", String.valueOf(h));
                        // The queue is updated only after save reports success, so it always
                        // matches what was persisted.
                        if (g.getMailer().save(g.getMailer().loadConfig(true))) {
                            g.getSendQueue().setEnabled(e);
                            g.getSendQueue().setUserDrawPermission(udp);
                            g.getSendQueue().setUserModifyPermission(ump);
                            g.getSendQueue().setWidth(w);
                            g.getSendQueue().setHeight(h);
                        } else {
                            // saving failed: restore the previous values
                            whiteBoardModule.addParam("enable", g.getSendQueue().isEnabled() ? "On"
                                    : "Off");
                            whiteBoardModule.addParam("userDrawPermission", g.getSendQueue()
                                    .getUserDrawPermission());
                            whiteBoardModule.addParam("userModifyPermission", g.getSendQueue()
                                    .getUserModifyPermission());
                            whiteBoardModule.addParam("width", String.valueOf(g.getSendQueue()
                                    .getWidth()));
                            whiteBoardModule.addParam("height", String.valueOf(g.getSendQueue()
                                    .getHeight()));
                            // The queue still holds the old values, so the config params were
                            // reset from it above.
                            result = RESULT_ERROR;
                        }
                    }
                }
            } else {
                result = RESULT_NOT_ACTIVE_MODULE;
            }
        } catch (Exception e) {
            // Any exception becomes result 1, and the reply is still sent.
            result = RESULT_ERROR;
        }

        // Cloning keeps the request's parameters, so the client gets back the values it sent plus
        // result.
        Message2 resultMessage = message2.clone();
        resultMessage.addParam("result", String.valueOf(result));

        if (result == RESULT_SUCCESS) {
            // Success, including a request that changed nothing, goes to the room through the
            // server's event handler.
            Message2 env = CommandDispatcher.buildRoomUpdate(g.getGroupName(), resultMessage);
            JChatServerConfig.getHandler().onEvent(env);
        }

        user.getMessageListener().write2(resultMessage);

        // RESULT_MESSAGES turns the code into its label; for example, result 2 logs
        // EDIT_WHITE_BOARD_NOT_ACTIVE_MODULE.
        g.log(user.getName() + "[ip: " + user.getClientName() + "] edit white board module -- "
                + RESULT_MESSAGES[result]);

    }

}
