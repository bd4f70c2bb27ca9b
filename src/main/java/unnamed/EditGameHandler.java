/*
 * Handles a request that turns the group's game feature on or off. The requesting session must
 * exist, be logged in and have edit-game permission; a session that is not logged in is
 * disconnected. The requested state is compared with the group's current bindings, and only a real
 * change writes the group config through the mailer while the group's member lock is held. A
 * success is echoed to every member of the group and a failure only to the requester, and either
 * outcome is written to the group log.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/**
 * 修改游戏状态
 */
public class EditGameHandler extends AbstractRequestHandler {
	private static final Logger logger = Logger.getLogger(EditGameHandler.class);

	/**
	 * Success code.
	 */
	private static int SUCCESS_CODE = 0;
    
	/**
	 * Error code.
	 */
	private static int ERROR_CODE = 1;

	/**
	 * Indexed by result code (0 or 1) to turn the final code into a label for the group log.
	 */
	private static String[] RESULT_MESSAGES = new String[2];

	static {

		RESULT_MESSAGES[SUCCESS_CODE] = "EDIT_GAME_SUCCESS";
		RESULT_MESSAGES[ERROR_CODE] = "EDIT_GAME_ERROR";
	}

	public final void handle(ProtocolSession session, Object request) {
		// 交换协议数据
		Message2 requestMessage = (Message2) request;
		// Starts at SUCCESS_CODE; every path below sets it again before it is read.
		int resultCode = 0;

		// 查找用户会话
		Session2 userSession = findUser(session, request);
		if (userSession == null) {
			return;
		}
		// 判断是否登录
		if (!userSession.isLoggedIn()) {
			ClientModes.onDisconnect(session);
			return;
		}

		ChatGroup chatGroup = userSession.getContext();
		String username = userSession.getName();
		// A denied request is only logged on the task executor; the client gets no reply.
		if (!userSession.getProfile().getSettings().canEditGame()) {
			// no permission
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger),
							new StringBuilder("edit game, no permission - ").append(username)
									.toString(), 0));
			return;
		}
		try {
			// Only "1" enables; any other value disables, and a missing "e" param throws and lands
			// in the catch as ERROR_CODE.
			boolean enabled2 = requestMessage.getParam("e").getValue().equals("1");
			LocalConfig bindings = chatGroup.getBindings();
			boolean enabled1 = bindings.isEnabled();
			// 判断新旧状态
			if (enabled1 != enabled2) {
				// Holding the member lock keeps two edits of the same group from loading and
				// saving the config at the same time.
				synchronized (chatGroup.getMemberLock()) {
					// 获取群管状态
					Message2 master = chatGroup.getMailer().loadConfig(true);
					Message2 app = master.getChild("game");
					app.addParam("enable", enabled2 ? "On" : "Off");

					boolean flag = chatGroup.getMailer().saveConfig(
							chatGroup.getMailer().loadConfig(true));
					// The in-memory bindings change only after the save succeeds; on failure the
					// "enable" param is put back to the current state.
					if (flag) {
						bindings.setEnabled(enabled2);
						resultCode = SUCCESS_CODE;
					} else {
						app.addParam("enable", bindings.isEnabled() ? "On" : "Off");
						resultCode = ERROR_CODE;
					}
				}
			} else {
				resultCode = SUCCESS_CODE;
			}
		} catch (Exception e) {
			resultCode = ERROR_CODE;
		}

		// 返回信息
		Message2 responsePacket = requestMessage.clone();
		// The reply is the request's clone plus "r" with the code, so clients see their own "e"
		// value next to the result.
		responsePacket.addParam("r", String.valueOf(resultCode));
		if (resultCode == SUCCESS_CODE) {
			// 发送给本群组所有用户
			chatGroup.broadcaster.sendToAll(responsePacket, true);
		} else {
			// 发送给申请用户
			userSession.getMessageListener().send(responsePacket);
		}
		// Logged for both outcomes, with the session's client name in the ip field.
		chatGroup.log(new StringBuilder(String.valueOf(userSession.getName())).append("[ip: ")
				.append(userSession.getClientName()).append("] edit game -- ")
				.append(RESULT_MESSAGES[resultCode]).toString());
	}
}
