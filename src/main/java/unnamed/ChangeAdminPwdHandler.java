package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Handler class for the ChangeAdminPwd command.
 */
public class ChangeAdminPwdHandler extends AbstractRequestHandler {
  /**
   * Log4j logger for ChangeAdminPwdHandler class.
   */
  private final static Logger log = Logger.getLogger(ChangeAdminPwdHandler.class);

  private static String[] resultMessages = { "CHANGPWD_SUCCESS", "CHANGE_ADMINPWD_ADMIN_NOT_EXIST", "CHANGPWD_ERROR" };

  private static final ChangeAdminPwdHandler instance = new ChangeAdminPwdHandler();

  /**
   * Returns a singleton instance of the ChangeAdminPwdHandler class.
   * There is no stateful field on the class.
   * @return A singleton instance.
   */
  public static ChangeAdminPwdHandler getInstance() {
    return instance;
  }

  /**
   * Private constructor protects singleton instance creation.
   */
  private ChangeAdminPwdHandler() {}

  /**
   * Handles the client command inside a ChangeAdminPwd message.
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
      ClientModes.onDisconnect(session);
      return;
    }
    ChatGroup room = user.getContext();
    // must have the permission
    if (!user.getProfile().getRole().canChangeAdminPwd()) {
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log), "Change admin password, no permission - " + user.getName(), 0));
      return;
    }

    AccountCredentials admin = null;
    String ugp = null;
    String pwd = "";
    String md5pwd = "";
    String adminId = null;
    if (user.getProfile().getRole().isSuperAdmin() && element.getParam("id") != null) {
      adminId = element.getParam("id").getValue();
    } else {
      adminId = user.getName();
    }

    if (user.getProfile().getRole().isSuperAdmin() && element.getParam("ugp") != null) {
      ugp = element.getParam("ugp").getValue();
    } else {
      ugp =user.getProfile().getName();   
    }

    int result = 0;

    // compute md5 for password
    if (element.getParam("newpwd") != null) {
      String tempPwd = element.getParam("newpwd").getValue();
      if (tempPwd.length() > 0) {
        md5pwd = JChatServerConfig.statsCounter.md5(tempPwd, "UTF-8");
      }
    }

    admin = room.findAdmin(adminId);
    if (admin == null) {
      result = 1;
    } else {
      // update password
      // check password
      if (md5pwd.length() == 0) {
        // no password
        if (admin.isEncrypted()) {
          // get password
          md5pwd = admin.getPassword();
        } else {
          // calculate password
          pwd = admin.getPassword();
          md5pwd = JChatServerConfig.statsCounter.md5(pwd, "UTF-8");
        }
      }

      result = applyAdminPassword(room, admin, adminId, md5pwd, ugp);
    }
    // push change
    if (result == 0) {
      sendChangeAdminPwd(room, adminId, md5pwd, ugp);
    }

    // reply to client
    Message2 response = ((Message2) element).clone();
    response.addParam("result", String.valueOf(result));
    user.getMessageListener().write2(response);

    // log
    room.log(user.getName()
        + "[ip: " + user.getClientName()
        + "] change admin "
        + adminId
        + " password -- "
        + resultMessages[result]);
  }

  /**
   * Sends the password change through the session manager.
   * @param room
   * @param adminName
   * @param password
   * @param ugp
   */
  public static void sendChangeAdminPwd(ChatGroup room, String adminName, String password, String ugp) {
    // push change
    Message2 response = new Message2("ChangeAdminPwd");
    response.addParam("un", adminName);
    response.addParam("md5pwd", password);
    response.addParam("ugp", ugp);
    Message2 socketFrame = CommandDispatcher.buildRoomUpdate(room.getGroupName(), response);
    JChatServerConfig.getHandler().onEvent(socketFrame);
  }

  /**
   * Updates the XML settings for an administrator.
   * @param room
   * @param admin
   * @param adminName
   * @param md5pwd
   * @param userGroup
   * @return 0 on success, 2 on error
   */
  public static int applyAdminPassword(ChatGroup room, AccountCredentials admin, String adminName, String md5pwd, String userGroup) {
    // o: old values

    int result  = 2;//default error
    String opwd = admin.getPassword();
    boolean oEncrypted = admin.isEncrypted();
    String ougpn = admin.getGroup();
    List<Message2> admins = null;

    synchronized (room.getMemberLock()) {
      Message2 settings = room.getMailer().getConfig(true);
      Message2 users = settings.getChild("Users");

      admins = users.getChild("admin").getChildren();

      String encUserName = "";

      for (Message2 currentRecord : admins) {
        encUserName = currentRecord.getParam("name").getValue();
        if (encUserName.equalsIgnoreCase(adminName)) {
          currentRecord.addParam("passwd", md5pwd);
          currentRecord.addParam("md5", "On");
          currentRecord.addParam("userGroup", userGroup);
          if (room.getMailer().save(room.getMailer().getConfig(true))) {
            admin.setPassword(md5pwd);
            admin.setEncrypted(true);
            admin.setGroup(userGroup);
              result = 0;
          } else {
            currentRecord.addParam("passwd", opwd);
            currentRecord.addParam("md5", oEncrypted ? "On" : "Off");
            currentRecord.addParam("userGroup",ougpn);
              result = 2;
          }

          break;
        }
      }
      if (result == 0) {
        PermissionManager.updateRoomPermissions(room, adminName, userGroup);
      }
      return result;
    }
  }
}
