/*
 * Saves a group's invitation module settings for a user allowed to edit modules, provided the
 * group's license enables that module. Request params are copied into a new ServerContext and
 * written into the im-friends-invitation node of the mailer config under the member lock. The
 * group adopts the new context only after the save succeeds. The reply is a clone of the request
 * with r set to 0 (saved), 1 (save failed) or 2 (not licensed).
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

public class InviteModuleHandler extends AbstractRequestHandler {
   private static final Logger LOG = Logger.getLogger(InviteModuleHandler.class);
   
   /** Edit invitation module, success */
   private static int SUCCESS = 0;
   
   /** Edit invitation module, error */
   private static int FAILED = 1;
   
   /** Invitation module not available */
   private static int NO_PERMISSION = 2;
   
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
      // Without the permission the request is only logged; unlike the license check, no reply is
      // sent.
      if (!user.getProfile().getPermissions().canEditModules()) {
         TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(InviteModuleHandler.LOG), "Edit BOT invitation module, no permission - " + user2, 0));
         return;
      }
      if (group.getLicenseInfo().getFeatures().isInvitationModuleEnabled()) {
         String appStore = null;
         String url = null;
         String msgContent = null;
         boolean mail = false;
         boolean module = false;
         boolean bot = false;
         String botMessage = null;
         
         // Default interval of one day in milliseconds, 24 * 60 * 60 * 1000 = 86,400,000, used
         // when ivttitv is absent.
         long invitationTimeInterval = 24 * 60 * 60 * 1000;
         
         // A flag is on only when the trimmed param equals 1. en feeds setEnabled, em feeds
         // setEmailEnabled and im feeds setImEnabled. These and msg, sb, ctt and url are read
         // without a null check, while ws and ivttitv are optional.
         mail = request.getParam("en").getValue().trim().equalsIgnoreCase("1");
         module = request.getParam("em").getValue().trim().equalsIgnoreCase("1");
         bot = request.getParam("im").getValue().trim().equalsIgnoreCase("1");
         botMessage = request.getParam("msg").getValue();
         appStore = request.getParam("sb").getValue();
         msgContent = request.getParam("ctt").getValue();
         String imNetwork = "msn";
         url = request.getParam("url").getValue();
         String webservice = group.getInvitationConfig().getWebservice();
         if (request.getParam("ws") != null) {
            webservice = request.getParam("ws").getValue();
         }
         if (request.getParam("ivttitv") != null) {
            // A non-numeric ivttitv throws NumberFormatException, which this method does not
            // catch.
            invitationTimeInterval = Long.parseLong(request.getParam("ivttitv").getValue());
         }
         ServerContext newConfig = new ServerContext();
         newConfig.reset();
         newConfig.setEnabled(mail);
         newConfig.setEmailEnabled(module);
         newConfig.setImEnabled(bot);
         newConfig.setMessage(botMessage);
         newConfig.setSubject(appStore);
         newConfig.setContent(msgContent);
         newConfig.setImNetwork(imNetwork);
         newConfig.setUrl(url);
         newConfig.setWebservice(webservice);
         newConfig.setInvitationTimeInterval(invitationTimeInterval);
         // Same member lock as EditLogoHandler, so the two never edit the mailer config at once.
         synchronized (group.getMemberLock()) {
            Message2 xml = group.getMailer().loadConfig(true);
            Message2 node = xml.getChild("Modules");
            node = node.getChild("im-friends-invitation");
            node = applyConfig(node, newConfig);
            if (group.getMailer().saveConfig(group.getMailer().loadConfig(true))) {
               // edit invitation module, success
               status = SUCCESS;
            } else {
               // edit invitation module, error
               node = applyConfig(node, group.getInvitationConfig());
               status = FAILED;
            }
         }
         // The group keeps its old config unless the save succeeded.
         if (status == SUCCESS) {
            // Update room when edit bot invitation module
            group.setInvitationConfig(newConfig);
         }
      } else {
         status = NO_PERMISSION;
      }

      Message2 result = request.clone();
      result.addParam("r", String.valueOf(status));
      if (status == SUCCESS) {
         // Notify room member when edit bot invitation module
         Message2 broadcast = CommandDispatcher.buildRoomUpdate(group.getGroupName(), result);
         JChatServerConfig.getHandler().onEvent(broadcast);
      }
      user.getMessageListener().write2(result);
   }

   /**
    * Writes each setting of the context into the node as a param, with booleans as On or Off and
    * the interval as a decimal string. The IM network is not written. Returns the same node it was
    * given.
    */
   private static Message2 applyConfig(Message2 node, ServerContext context) {
      String defaultValue = context.isEmailEnabled() ? "On" : "Off";
      node.addParam("email", defaultValue);
      node.addParam("subject", context.getSubject());
      node.addParam("content", context.getContent());
      defaultValue = context.isEnabled() ? "On" : "Off";
      node.addParam("enable", defaultValue);
      defaultValue = context.isImEnabled() ? "On" : "Off";
      node.addParam("im", defaultValue);
      node.addParam("msg", context.getMessage());
      node.addParam("url", context.getUrl());
      String webservice = context.getWebservice();
      node.addParam("webservice", webservice);
      node.addParam("invitationTimeInterval", String.valueOf(context.getInvitationTimeInterval()));
      return node;
   }
}
