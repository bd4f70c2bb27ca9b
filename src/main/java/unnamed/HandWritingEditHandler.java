package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

public class HandWritingEditHandler extends AbstractRequestHandler {

	private static final Logger logger = Logger
			.getLogger(HandWritingEditHandler.class);

	// Fields
	private static int resultSuccess = 0; // edit success
	private static int resultError = 1; // error
	private static int resultNotActive = 2; // module not active
	/**
	 * Indexed by result code, so the order must stay 0 = success, 1 = error, 2 = not active.
	 */
	private static String[] resultMessages = { "EDIT_HAND_WRITING_SUCCESS",
			"EDIT_HAND_WRITING_ERROR", "EDIT_HAND_WRITING_NOT_ACTIVE_MODULE" };

	/**
	 * Handle the Hand Writing enable edit command.
	 * 
	 * The "e" parameter: "1" enables the module, any other value disables it.
	 * 
	 * @param session
	 *            client connection
	 * @param msg
	 *            command message
	 */
	public final void handle(ProtocolSession session, Object msg) {
		Message2 clientInput = (Message2) msg;
		// Check user login
		Session2 user = findUser(session, msg);
		if (user == null) {
			return;
		}
		// Not logged in: drop the connection
		if (!user.isLoggedIn()) {
			// A user who is not logged in is disconnected without a reply.
			ClientModes.onDisconnect(session);
			return;
		}
		ChatGroup hall = user.getContext();
		String fan = user.getName();
		// Permission
		if (!user.getProfile().getSettings().canEditModules()) {

			// Without permission the attempt is only logged, and the client gets no response.
			TaskExecutor
					.getInstance().execute(
							new DelayLoggerTask(
									new LogSource(logger),
									"edit chat room hand writing module, no permission - "
											+ fan, 0));
			return;
		}

		// Every path below sets 0, 1 or 2. A leftover -1 would make resultMessages[result] throw
		// at the end.
		int result = -1;
		try {
			ZipTemplates cgi = hall.getDefaultPolicy();
			RoomInfo crm = cgi.getModuleState();
			// only if the module is active it can be edit
			if (crm.hasHandWriting()) {
				// A missing "e" parameter throws here, and the catch turns that into resultError.
				String value = clientInput.getParam("e").getValue();
				boolean m = value.equals("1");
				// The config edit, save and service update happen under the member lock, so
				// concurrent edits do not interleave.
				synchronized (hall.getMemberLock()) {
					Message2 backMsg = hall.getMailer()
							.getConfig(true).getChild("Modules")
							.getChild("hand-writing");
					backMsg.addParam("enable", m ? "On" : "Off");
					boolean success = hall.getMailer().saveConfig(hall.getMailer().getConfig(true));
					if (success) {
						DefaultRequestTask cn = hall.getAuthService();
						cn.setEnabled(m);
						// success
						result = resultSuccess;
					} else {
						// If the save fails, "enable" is written back to the service's current
						// state, so the in-memory config matches what is active.
						DefaultRequestTask cm = hall.getAuthService();
						boolean oldM = cm.isEnabled();
						backMsg.addParam("enable", oldM ? "On" : "Off");
						result = resultError;
					}
				}
			} else {
				// call this method must the module is active
				result = resultNotActive;
			}
		} catch (Exception ex) {
			result = resultError;
		}

		// The reply is a clone of the request plus "result". It goes to the sender in every case
		// but is broadcast to the room only on success.
		Message2 uo = clientInput.clone();
		uo.addParam("result", String.valueOf(result));
		if (result == resultSuccess) {
			// Edit success, Broadcast
			Message2 r1 = CommandDispatcher.buildRoomUpdate(
					hall.getGroupName(), uo);
			JChatServerConfig.getHandler().onEvent(r1);
		}
		// Write response message
		user.getMessageListener().send(uo);
		hall.log(user.getName() + "[ip: " + user.getClientName()
				+ "] edit chat room " + "hand writing edition module -- "
				+ resultMessages[result]);
	}
}
