/*
 * Handles a request to edit a chat group's visual avatar chat module. Once the user is found,
 * logged in and permitted, it builds new AvatarChatSettings from the request's "e" param and child
 * elements, replaces the visual-avatar-chat element under the mailer config's Modules and saves.
 * On a good save the new settings become the group's room handler and a room update event is
 * raised; on a failed save the element is rebuilt from the current handler. The request is echoed
 * back with a result code, which also picks the log text.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

public final class EditAvatarChatHandler extends AbstractRequestHandler {
    private static final Logger log = Logger.getLogger(EditAvatarChatHandler.class);

    /**
     * These codes index RESULT_MESSAGES, so 0, 1 and 2 must stay aligned with its success, error
     * and not-active entries.
     */
    private static int RESULT_OK = 0;

    private static int RESULT_FAILED = 1;

    private static int RESULT_NO_MODULE = 2;

    private static String[] RESULT_MESSAGES = {
        "EDIT_VISUAL_AVATAR_CHAT_SUCCESS",
        "EDIT_VISUAL_AVATAR_CHAT_ERROR",
        "EDIT_VISUAL_AVATAR_CHAT_NOT_ACTIVE_MODULE"
    };

    public final void handle(ProtocolSession session, Object message) {
        Message2 xml = (Message2) message;
        Session2 user;
        if ((user = findUser(session, message)) == null) {
            return;
        }
        if (!user.isLoggedIn()) {
            // A user who is not logged in is disconnected and gets no response.
            ClientModes.onDisconnect(session);
            return;
        }
        ChatGroup group = user.getContext();
        String clientName = user.getName();
        UserGroup profile = user.getProfile();
        // Without permission only a delayed log entry is queued; the client gets no reply.
        if (!profile.getSettings().isEnabled()) {
            TaskExecutor.getInstance().execute(
                new DelayLoggerTask(new LogSource(log),
                    "edit visual avatar chat module, no permission - " + clientName, 0));
            return;
        }
        int result;
        try {
            if (group.getDefaultPolicy().getModuleSettings().hasVisualAvatarChat()) {
                // The member lock is held across building, saving and swapping the handler, so two
                // edits to one group cannot interleave.
                synchronized (group.getMemberLock()) {
                    AvatarChatSettings module = new AvatarChatSettings(group);
                    module.clear();
                    module.setEnabled(xml.getParam("e").getValue().equalsIgnoreCase("1"));

                    if (xml.getParam("s") != null) {
                        xml.getParam("s");
                    }
                    module.loadItems(xml.getChildren());

                    Message2 modulesElement =
                        group.getMailer().loadConfig(true).getChild("Modules");

                    modulesElement.removeChildByName("visual-avatar-chat");
                    modulesElement.addChild(module.toVisualAvatarChatElement());

                    if (group.getMailer().saveConfig(group.getMailer().loadConfig(true))) {
                        result = RESULT_OK;
                        group.setRoomHandler(module);
                    } else {
                        // 儲存失敗時還原為目前的設定
                        result = RESULT_FAILED;
                        // The current room handler still holds the old settings here, because
                        // setRoomHandler runs only after a successful save.
                        modulesElement.removeChildByName("visual-avatar-chat");
                        modulesElement.addChild(group.getRoomHandler()
                            .toVisualAvatarChatElement());
                    }
                }
            } else {
                result = RESULT_NO_MODULE;
            }
        } catch (Exception ex) {
            // Any exception in the block, including one from reading the request params, is
            // reported as RESULT_FAILED.
            result = RESULT_FAILED;
        }
        // The response is the request plus a result param, so the client can match it to what it
        // sent.
        Message2 response = xml.clone();
        response.addParam("result", String.valueOf(result));

        if (result == RESULT_OK) {
            // Only a successful edit is broadcast as a room update.
            Message2 event = CommandDispatcher.buildRoomUpdate(group.getGroupName(), response);
            JChatServerConfig.getHandler().onEvent(event);
        }
        user.getMessageListener().write2(response);
        group.log(user.getName() + "[ip: " + user.getClientName() + "] edit visual avatar chat module -- "
            + RESULT_MESSAGES[result]);
    }
}
