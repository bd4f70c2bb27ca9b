/*
 * Handles requests to edit a group's live help info; the handle method carries the flow.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

import org.apache.log4j.Logger;

/**
 * 处理编辑Live Help Info请求的类
 *
 */
public class EditLiveHelpHandler extends AbstractRequestHandler {
    private static final Logger logger = Logger.getLogger(EditLiveHelpHandler.class);

    /**
     * Updates a group's live help settings for a logged-in user who has the live help permission.
     * It reads the params into a LiveHelpCallback. With auto behavior off, the callback is
     * processed at once. With it on, the group's matcher is marked running and an asynchronous
     * connection to the given host and port is started with that callback. If the matcher is
     * already running, r=0 is sent back right away.
     */
    public final void handle(ProtocolSession session, Object message) {
        Message2 gm = (Message2) message;
        Session2 user = findUser(session, message);
        if (user == null)
            return;

        if (!user.isLoggedIn()) {
            ClientModes.onDisconnect(session);
            return;
        }

        ChatGroup w = user.getContext();
        String username = user.getName();

        // 需要有编辑live help权限
        if(!user.getProfile().getSettings().isLiveHelpAllowed()) {
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
                    "edit live help info error, no permission - " + username,
                    0));
            return;
        }

        // Only "1", in any case, turns auto behavior on; any other value turns it off. A
        // non-numeric "p" throws from parseInt, and nothing here catches it.
        boolean enableAutoBehavior = gm.getParam("eab").getValue().equalsIgnoreCase("1");
        String matcherHost = gm.getParam("h").getValue();
        int matcherPort = Integer.parseInt(gm.getParam("p").getValue());
        LiveHelpCallback callback = new LiveHelpCallback(w, user, gm, enableAutoBehavior, matcherHost, matcherPort);

        // 如果不激活自动行为，则直接走流程
        if(!enableAutoBehavior) {
            callback.process();
        } 
        else {
            boolean start;
            // The check and the set of the running flag happen under one monitor, so two
            // concurrent requests cannot both start a connection.
            synchronized (w.getMatcher()) {
                start = w.getMatcher().isRunning() == false;
                if (start)
                    w.getMatcher().setRunning(true);
            }
            if (start) {
                // When the matcher's encoding is empty, the group name is used in its place.
                String encoding = w.getMatcher().getEncoding().length() == 0 ?
                        w.getGroupName() : w.getMatcher().getEncoding();
                JChatServerConfig.getTokenStore().connect(
                        matcherHost, matcherPort, RoomConfigXml.createLhifElement(encoding), callback);
            }
            else {
                // When a matcher is already running, the reply is r=0 and no new connection is
                // made.
                Message2 out = (Message2) gm.clone();
                out.addParam("r", String.valueOf(0));
                user.getMessageListener().write2(out);
            }
        }
    }

}
