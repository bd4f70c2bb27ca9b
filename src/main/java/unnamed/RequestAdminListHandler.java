/*
 * Answers a logged-in user's request for the admin list of their current group, if their profile
 * settings allow it. The reply is a RequestAdminList message with one "u" child per admin,
 * carrying the username as "id" and the role as "ugp". It is written only to the requester, and
 * the request is then recorded in the group's log.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/**
 * RequestAdminList
 */
public class RequestAdminListHandler extends AbstractRequestHandler {

    private static final Logger logger =
            Logger.getLogger(RequestAdminListHandler.class);

    public final void handle(ProtocolSession session, Object message) {
        Session2 findUser = super.findUser(session, message);

        // If no user matches, the request ends silently; a user who is found but not logged in is
        // disconnected instead.
        if (findUser == null) {
            return;
        }
        if (!findUser.isLoggedIn()) {
            ClientModes.onDisconnect(session);
            return;
        }
        if (!findUser.getProfile().getSettings().canRequestAdminList()) {
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(
                    logger), new StringBuilder("RequestAdminList, no permission - ").append(findUser.getName()).toString(), 0));

            return;
        }
        ChatGroup cg = findUser.getContext();
        Message2 admins = new Message2("RequestAdminList");
        AccountCredentials[] amins = cg.getAdmins();

        // An empty admin array still sends a RequestAdminList message, just with no children.
        for (int i = 0; i < amins.length; i++) {
            AccountCredentials admin = amins[i];
            Message2 u = new Message2("u");
            u.addParam("id", admin.getUsername());
            u.addParam("ugp", admin.getRole());
            admins.addChild(u);
        }
        findUser.getMessageListener().write(admins);

        cg.log(new StringBuilder(String.valueOf(findUser.getName())).append("[ip: ").append(findUser.getClientName()).append("] request admin list").toString());
    }
}
