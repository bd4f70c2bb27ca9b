package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

import org.apache.log4j.Logger;

/**
 * Handler class for the InitSkinXml command.
 */
public class InitSkinXmlHandler extends AbstractRequestHandler {
  final private static Logger log = Logger.getLogger(InitSkinXmlHandler.class);

  /**
   * Handles the client command inside a InitSkinXml message.
   * @param session
   * @param xml
   */
  public final void handle(ProtocolSession session, Object xml) {
    Message2 element = (Message2) xml;
    Session2 user = findUser(session, xml);
    if (user == null) {
      return;
    }
    // must contain init permission
    if (!user.getProfile().getRole().canInit()) {
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log), "Init skin xml, no permission - " + user.getName(), 0));
      return;
    }
    ChatGroup group = user.getContext();
    String name = element.getParam("n").getValue();
    Message2 skin;
    Message2 response = ((Message2) xml).clone();
    if ((skin = group.getUserStore().getSkin(name, true)) != null) {
      // reply to current user
      response.addChild(skin.clone());
    }
    user.getMessageListener().write2(response);

  }

}
