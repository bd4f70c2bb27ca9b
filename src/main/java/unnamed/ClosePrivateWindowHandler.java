package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

import org.apache.log4j.Logger;

/**
 * Handler class for the ClosePrivateWindow command.
 */
public class ClosePrivateWindowHandler extends AbstractRequestHandler {
  /**
   * Log4j logger for ClosePrivateWindowHandler class.
   */
  private static Logger log = Logger.getLogger(ClosePrivateWindowHandler.class);

  /**
   * Handles the client command inside a ClosePrivateWindow message.
   * @param session
   * @param xml
   */
  public final void handle(ProtocolSession session, Object xml) {
    Message2 element = (Message2) xml;
    Session2 user = findUser(session, xml);
    if (user == null) {
      return;
    }
    if (!user.isLoggedIn()) {
      return;
    }
    ChatGroup room = user.getContext();
    String frId = element.getParam("dest_uid").getValue();
    Session2 friends = room.findMemberByName(frId);
    if (friends == null) {
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log), "send close private window faild, dest is null -- " + frId, 0));
      return;
    } else if (friends.isLoggedIn()) {
      // tell the destination user that the private window was closed
      Message2 response = new Message2("ClosePrivateWindow");
      response.addParam("owner_uid", user.getName());
      response.addParam("owner_nick", user.getNickname());
      Session2 destUser = friends;
      destUser.getMessageListener().write2(response);
    } else {
      if (JChatServerConfig.logMode != 3) {
        log.debug("send close private window faild, dest isn't online -- " + frId);
      }
    }
  }
}
