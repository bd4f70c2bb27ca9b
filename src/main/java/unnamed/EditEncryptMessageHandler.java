/*
 * Switches the encrypt-message module of the caller's group on or off. Only a logged-in user with
 * permission flag07 set may do it; a logged-out connection is handed to ClientModes.onDisconnect.
 * The new state is written into the group's stored config and saved, and the live switch from
 * getProtocol() changes only after the save succeeds. The caller gets back a copy of the request
 * with "result" set to 0 (done or already in that state), 1 (error) or 2 (module not available in
 * the client link), and the group log records the matching message.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/**
 * 设置加密消息
 */
public class EditEncryptMessageHandler extends AbstractRequestHandler {

	private static final Logger LOG = Logger.getLogger(EditEncryptMessageHandler.class);

	/**
	 * The result codes double as indexes into RESULT_MESSAGES, so both must keep the same order.
	 */
	private static int RESULT_OK = 0;
	private static int RESULT_ERROR = 1;
	private static int RESULT_NOT_ACTIVE = 2;
	private static String[] RESULT_MESSAGES = new String[] { 
		"EDIT_ENCRYPT_MESSAGE_SUCCESS", 
		"EDIT_ENCRYPT_MESSAGE_ERROR", 
		"EDIT_ENCRYPT_MESSAGE_NOT_ACTIVE_MODULE" 
	};

	public EditEncryptMessageHandler() {
	}

	public final void handle(final ProtocolSession conn, final Object obj) {
		Message2 action = (Message2) obj;
		Session2 user = findUser(conn, obj);
		if (user == null) {
			return;
		}
		else if (!user.isLoggedIn()) {
			ClientModes.onDisconnect(conn);
			return;
		}

		ChatGroup context = user.getContext();
		String username = user.getName();

		int result = 0;

		// Without permission the attempt is logged in the background and no reply is sent.
		if (!user.getProfile().getPermissions().getFlag07()) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(LOG), "edit encrypte message module, no permission - " + username, 0));
			return;
		}

		try {
			if (!context.getDefaultPolicy().getClientLink().hasEncryptMessage()) {
				result = RESULT_NOT_ACTIVE;
			} else {
				// Only the exact value "1" enables; any other value disables.
				boolean enable = action.getParam("e").getValue().equals("1");
				// Nothing is saved when the group is already in the requested state, and the
				// result stays 0.
				if (context.getProtocol().isOn() != enable) {
					// The group's member lock keeps the config edit, the save and the switch
					// change together against other code holding that lock.
					synchronized (context.getMemberLock()) {
						ServerConfigLoader mailer = context.getMailer();
						Message2 root = mailer.getConfig(true);
						Message2 child = root.getChild("Modules").getChild("encrypt-message");
						child.addParam("enable", enable ? "On" : "Off");
						// On a failed save the node is set back to the current live state, so the
						// in-memory config keeps matching the switch.
						if (!mailer.saveConfig(mailer.getConfig(true))) {
							child.addParam("enable", context.getProtocol().isOn() ? "On" : "Off");
							result = RESULT_ERROR;
						} else {
							context.getProtocol().setEnabled(enable);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception, from reading the request or from saving, is reported as RESULT_ERROR.
			result = RESULT_ERROR;
		}

		Message2 x = action.clone();
		x.addParam("result", String.valueOf(result));
		user.getMessageListener().write2(x);
		context.log(user.getName() + "[ip: " + user.getClientName() + "] edit encrypt message module -- " + RESULT_MESSAGES[result]);
	}

}
