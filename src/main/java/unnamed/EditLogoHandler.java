/*
 * Updates a group's logo link and image for a user allowed to edit skins. A missing llurl or lsrc
 * param keeps the group's current value. The logo node of the mailer config is changed under the
 * group's member lock, and only a successful save updates the group itself. The requester gets a
 * clone of the request with a result param, room members get a room update on success, and the
 * outcome is logged.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

public class EditLogoHandler extends AbstractRequestHandler {
   private static final Logger LOG = Logger.getLogger(EditLogoHandler.class);
   
   /** Edit logo, success */
   private static final int SUCCESS = 0;
   /** Edit logo, error */
   private static final int FAILED = 1;
   
   private static final String[] MESSAGES = new String[] { "EDIT_LOGO_SETTING_SUCCESS", "EDIT_LOGO_SETTING_ERROR" };
   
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
      // A user without permission gets no reply; only a delayed log entry is queued.
      if (!user.getProfile().getPermissions().canEditSkin()) {
         TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(EditLogoHandler.LOG), "Edit logo setting, no permission - " + user2, 0));
         return;
      }
      String logoLink = group.getLogoUrl();
      String logoImageRef = group.getIconUrl();
      if (request.getParam("llurl") != null) {
         logoLink = request.getParam("llurl").getValue();
      }
      if (request.getParam("lsrc") != null) {
         logoImageRef = request.getParam("lsrc").getValue();
      }
      // The member lock serialises this with other handlers that edit the same mailer config, such
      // as InviteModuleHandler.
      synchronized (group.getMemberLock()) {
         Message2 templ = group.getMailer().loadConfig(true);
         Message2 child = templ.getChild("logo");
         child.getParam("href").setValue(logoLink);
         child.getParam("src").setValue(logoImageRef);
         
         if (group.getMailer().saveConfig(group.getMailer().loadConfig(true))) {
            // edit logo, success
            group.setLogoUrl(logoLink);
            group.setIconUrl(logoImageRef);
            status = SUCCESS;
         } else {
            // edit logo, error
            child.getParam("href").setValue(group.getLogoUrl());
            child.getParam("src").setValue(group.getIconUrl());
            status = FAILED;
         }
      }
      
      Message2 result = request.clone();
      result.addParam("result", String.valueOf(status));
      if (status == SUCCESS) {
         // Notify room member when edit logo successfully
         Message2 broadcast = CommandDispatcher.buildRoomUpdate(group.getGroupName(), result);
         JChatServerConfig.getHandler().onEvent(broadcast);
      }
      user.getMessageListener().write2(result);
      String ip = user.getClientName();
      // status is 0 or 1 here, matching the two MESSAGES entries.
      group.log(user.getName() + "[ip: " + ip + "] edit logo setting -- " + MESSAGES[status]);
   }
}
