/*
 * Stores a skin definition sent by a user allowed to edit skins. The request, minus its n param
 * and with an added Skin element, is built into a template. That template is merged with the
 * stored skin of the same name and saved under the group's callback lock. Any exception ends as
 * status 1. The requester receives a clone of the request with an r param, and room members are
 * told of a success.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

public class EditSkinXmlHandler extends AbstractRequestHandler {
   private static final Logger LOG = Logger.getLogger(EditSkinXmlHandler.class);
   /** Edit skin, success */
   private static final int SUCCESS = 0;
   /** Edit skin, error */
   private static final int FAILED = 1;
   private static final String[] MESSAGES = new String[] { "EDIT_SKIN_XML_SUCCESS", "EDIT_SKIN_XML_ERROR" };
   
   public final void handle(ProtocolSession session, Object message) {
      int status = FAILED;
      Message2 request = (Message2) message;
      Session2 user = super.findUser(session, message);
      if (user == null) {
         return;
      } else if (!user.isLoggedIn()) {
         ClientModes.onDisconnect(session);
         return;
      }
      ChatGroup group = user.getContext();
      String user2 = user.getName();
      if (!user.getProfile().getPermissions().canEditSkin()) {
         TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(EditSkinXmlHandler.LOG), "edit skin xml, no permission - " + user2, 0));
         return;
      }
      try {
         // getParam can return null, since other handlers check for it; getValue on null then
         // throws, and the catch below turns that into status 1.
         String name = request.getParam("n").getValue();
         Message2 msg = request.clone();
         msg.addChild(group.getUserStore().createElement("Skin"));
         msg.removeParam("n");
         Message2 template = group.getUserStore().buildSkin(msg);
         // Load, merge and store share one lock, so concurrent edits through this handler do not
         // interleave between load and store.
         synchronized (group.getCallbackLock()) {
            Message2 oldTempl = group.getUserStore().loadSkin(name);
            template = group.getUserStore().mergeSkin(template, oldTempl);
            if (group.getUserStore().storeSkin(name, template)) {
               // After a successful store, getSkin is called with true and, if that yields a skin,
               // again with false.
               if (group.getUserStore().getSkin(name, true) != null) {
                  group.getUserStore().getSkin(name, false);
               }
               status = SUCCESS;
            } else {
               // edit skin, error
               status = FAILED;
            }
         }
      } catch (Exception e) {
         // edit skin, error
         status = FAILED;
      }
      Message2 result = request.clone();
      result.addParam("r", String.valueOf(status));
      if (status == SUCCESS) {
         // Notify room member when edit skin xml
         Message2 broadcast = CommandDispatcher.buildRoomUpdate(group.getGroupName(), result);
         JChatServerConfig.getHandler().onEvent(broadcast);
      }
      user.getMessageListener().write2(result);
      String ip = user.getClientName();
      group.log(user.getName() + "[ip: " + ip + "] edit skin xml  -- " + MESSAGES[status]);
   }
}
