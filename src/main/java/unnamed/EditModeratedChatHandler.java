package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

/**
 * @remark After editting module config, alerts all users
 */
public class EditModeratedChatHandler extends AbstractRequestHandler {
	private static final Logger logger = Logger
			.getLogger(EditModeratedChatHandler.class);

	private static int RESULT_SUCCESS = 0;

	private static int RESULT_ERROR = 1;

	private static int RESULT_NOT_ACTIVE_MODULE = 2;

	private static String[] RESULT_MESSAGES = { "EDIT_MODERATED_CHAT_SUCCESS",
			"EDIT_MODERATED_CHAT_ERROR", "EDIT_MODERATED_CHAT_NOT_ACTIVE_MODULE" };

	public final void handle(ProtocolSession session, Object messageObject) {
		Message2 msg = (Message2) messageObject;
		Session2 sess = findUser(session, messageObject);
		if (sess == null)
			return;

		if (!sess.isLoggedIn()) {
			ClientModes.onDisconnect(session);
			return;
		}

		//verify if user is allowed to edit config

		ChatGroup group = sess.getContext();
		String userName = sess.getName();
		if (!sess.getProfile().getPermissionGroup().isEditAllowed()) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger),
							"edit moderator chat module, no permission - " + userName,
							0));
			return;
		}

		int result = RESULT_SUCCESS;

		try {
			if (!group.getDefaultPolicy().getPolicy().hasModeratedChat()) {
				result = RESULT_NOT_ACTIVE_MODULE;
			} else {
				boolean enable = msg.getParam("e").getValue().equals("1");
				if (group.getKeyStore().isModeratedEnabled() != enable) {
					synchronized (group.getMemberLock()) {
						Message2 newRoom = group.getMailer().build(
								true);
						Message2 newModule = newRoom.getChild("Modules");
						Message2 newModerator = newModule
								.getChild("moderated-chat");
						newModerator.addParam("enable", enable ? "On" : "Off");
						if (group.getMailer().save(
								group.getMailer()
										.build(true))) {
							group.getKeyStore().setModerated(enable);
							result = RESULT_SUCCESS;
						} else {
							newModerator
									.addParam(
											"enable",
											group.getKeyStore()
													.isModeratedEnabled() ? "On"
													: "Off");
							result = RESULT_ERROR;
						}
					}
				}
			}
		} catch (Exception ex) {
			result = RESULT_ERROR;
		}

		Message2 resultMsg = msg.clone();
		resultMsg.addParam("result", String.valueOf(result));

		if (result == RESULT_SUCCESS) {
			group.broadcaster.sendToAll(resultMsg, true);
		} else {
			sess.getMessageListener().write2(resultMsg);
		}

		if (result == RESULT_SUCCESS) {
			Message2 roomUpdate = CommandDispatcher.buildRoomUpdate(group.getGroupName(), resultMsg);
			JChatServerConfig.getHandler().onEvent(roomUpdate);
		}

		group.log(sess.getName() + "[ip: " + sess.getClientName()
				+ "] edit moderated chat module -- "
				+ RESULT_MESSAGES[result]);
	}
}
