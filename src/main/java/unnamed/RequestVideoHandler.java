/*
 * Forwards a video request from a logged-in user to another user of the same group, adding the
 * sender's name and a request type. Nothing is sent when video is disabled for the group, or when
 * the sender is a guest and guests are not allowed; the guest case is logged as a warning. A
 * missing target is logged through a delayed task unless log mode is 3. A user who is not logged
 * in is handed to ClientModes.onDisconnect.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;
import org.apache.log4j.Logger;

public class RequestVideoHandler extends AbstractRequestHandler
{
  private static Logger logger = Logger.getLogger(RequestVideoHandler.class);

  public final void handle(ProtocolSession session, Object message) {
    Message2 request = (Message2) message;
    
    Session2 user;
    if ((user = this.findUser(session, message)) != null) {
      if (user.isLoggedIn()) {
        ChatGroup group = user.getContext();
        if (group.getVideoSettings().isEnabled()) {
          if (!group.getVideoSettings().isGuestAllowed() && user.isGuest()) {
            logger.warn("RequestVideo -- guest not allowed -- " + user.getName());
          } else {
            String senderName = user.getName();
            String targetName = request.getParam("n").getValue();
            // A missing or non-numeric t parameter gives type 0.
            int type = 0;
            if (request.getParam("t") != null) {
              try {
                type = Integer.parseInt(request.getParam("t").getValue());
              } catch (Exception ex) {
                type = 0;
              }
            }

            Session2 target;
            if ((target = group.getUser(targetName)) != null) {
              // The copy keeps the original fields and adds n with the sender's name and t with
              // the parsed type, so the receiver learns who asked.
              Message2 forward = request.clone();
              forward.addParam("n", senderName);
              forward.addParam("t", String.valueOf(type));
              target.getMessageListener().send(forward);
            } else if (JChatServerConfig.logMode != 3) {
              DelayLoggerTask task = new DelayLoggerTask(new LogSource(logger),
                          "RequestVideo -- user not exisit -- " + targetName, 3);
              TaskExecutor.getInstance().execute(task);
            }
          }
        }
      } else {
        ClientModes.onDisconnect(session);
      }
    }
  }
}
