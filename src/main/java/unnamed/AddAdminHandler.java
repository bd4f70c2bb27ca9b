/*
 * Handles a logged-in user's request to create an admin account. It checks the caller's
 * permission, then rejects an empty password or an id that is already an admin. Otherwise it
 * appends a user entry to the group's configuration, saves it and registers the admin in memory.
 * The numeric result decides who gets the reply and which log text is used: code 0 goes to every
 * admin, any other code only to the caller. A caller who is not logged in or lacks permission gets
 * no reply.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

import org.apache.log4j.Logger;

public class AddAdminHandler extends AbstractRequestHandler {
	private static final Logger logger = Logger.getLogger(AddAdminHandler.class);
	/**
	 * Indexed by the numeric result computed in handle, so each code used there needs an entry at
	 * the same position.
	 */
	private static String[] RESULT_MESSAGES
		= { "ADD_ADMIN_SUCCESS",
			"ADD_ADMIN_ALREADY_EXIST",
			"ADD_ADMIN_ERROR",
			"ADD_ADMIN_USERID_ALREADY_EXIST" };
	
	@Override
	public final void handle(ProtocolSession io, Object request) {
		Message2 mArp = (Message2)request;
		Session2 user = findUser(io, request);
		// A request with no matching user ends silently.
		if (user == null) return;
		
		int result = 0;
		
		// A user who is not logged in is treated as disconnected and gets no reply.
		if (!user.isLoggedIn()) {
			ClientModes.onDisconnect(io);
			return;
		}

		ChatGroup roomStore = user.getContext();
		String username = user.getName();
		UserGroup userStore = user.getProfile();
		
		// A refusal is only logged asynchronously at level 0; the caller receives nothing.
		if (!userStore.getSettings().canAddAdmin()) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger), "Add admin, no permission - " + username, 0));
			return;
		}

		String id = mArp.getParam("id").getValue();
		String pwd = mArp.getParam("pwd").getValue();
		// Used as the user group when the request carries no "ugp" parameter.
		String masterUsertype = "superadmin";
		if (mArp.getParam("ugp") != null) {
			masterUsertype = mArp.getParam("ugp").getValue();
		}
		
		// The checks run in order, so an empty password for an id that is already an admin reports
		// 2, not 1.
		if (pwd.length() == 0)  {
			result = 2;
		} else if (roomStore.findAdmin(id) != null) {
			result = 1;			
		} else {
			// The member lock makes the config edit, the save and the in-memory registration one
			// step, so two concurrent adds cannot interleave.
			synchronized(roomStore.getMemberLock()) {
				Message2 domConfigRoot = roomStore.getMailer().loadConfig(true);
				Message2 domAdmins = domConfigRoot.getChild("Users").getChild("admin");
				Message2 domUser = new Message2("user");
				domUser.addParam("name", id);
				// The stored password is the lower-cased MD5 digest of the UTF-8 password, and
				// "md5" set to "On" marks it as hashed.
				String passwdMd5 = JChatServerConfig.statsCounter.md5(pwd, "UTF-8").toLowerCase();
				
				domUser.addParam("passwd", passwdMd5);
				domUser.addParam("md5", "On");
				domUser.addParam("userGroup", masterUsertype);
				domAdmins.addChild(domUser);
			
				boolean success = roomStore.getMailer().saveConfig(roomStore.getMailer().loadConfig(true)
						);
			
				// When the save fails, the new node is taken back out of the loaded tree and the
				// admin is not registered.
				if (!success) {
					result = 2;
					domAdmins.removeChild(domUser);
				} else {
					// After a successful save the admin is registered with the hashed password,
					// and its id is passed to blockName.
					roomStore.addAdmin(new AccountCredentials(id, passwdMd5, true, masterUsertype));
					roomStore.blockName(id);
				}
			}
		}

		// The reply is a copy of the request with "result" added.
		Message2 reply = mArp.clone();
		reply.addParam("result", String.valueOf(result));
		
		if(result == 0) {
			roomStore.broadcaster.sendToAdmins(reply, true);
        } else {
			try {
				// A failed write to the caller is ignored, so the log line below is still written.
				user.getMessageListener().write2(reply);
			} catch (Exception ignored) {
			}
		}

		// For example, result 1 logs "alice[ip: host] add admin bob -- ADD_ADMIN_ALREADY_EXIST".
		roomStore.log(new StringBuilder()
			.append(user.getName()).append("[ip: ")
			.append(user.getClientName()).append("] add admin ")
			.append(id).append(" -- ").append(RESULT_MESSAGES[result])
			.toString());
	}
}
