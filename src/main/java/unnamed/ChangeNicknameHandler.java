/*
 * Handles a request to switch the change-nick module on or off for the requester's group. After
 * the login and module-rights checks, it compares the requested state with the notifier's. It
 * writes the new enable value into the group's stored config under the member lock, and updates
 * the notifier only after the save succeeds. A success result is broadcast to every member, any
 * other result goes back only to the requester, and each outcome is logged by name.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/**
 * 變更暱稱模組設定處理器。
 *
 */
public class ChangeNicknameHandler extends AbstractRequestHandler {

	private final static Logger logger = Logger.getLogger(ChangeNicknameHandler.class);

	/**
	 * These three codes are also the indexes into resultNames.
	 */
	private static int RESULT_SUCCESS = 0;
	private static int RESULT_ERROR = 1;
	private static int RESULT_NOT_ACTIVE = 2;

	private static String[] resultNames = {"EDIT_CHANGE_NICKNAME_SUCCESS",
			"EDIT_CHANGE_NICKNAME_ERROR",
			"EDIT_CHANGE_NICKNAME_NOT_ACTIVE_MODULE"};

	public final void handle(ProtocolSession mysession,Object message){
		Message2 requestMessage = (Message2) message;

		Session2 session2 = findUser(mysession,message);
		if (session2 == null){
			return;
		}
		if (!session2.isLoggedIn()){
			ClientModes.onDisconnect(mysession);
			return;
		}
		ChatGroup group = session2.getContext();
		String sessionName = session2.getName();

		if (!session2.getProfile().getRights().canManageModules()){
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),"edit change nickname module, no permission - " + sessionName,0));
			return;
		}

		// Stays 0 when the requested state already matches the notifier, so an unchanged request
		// still reports success and is broadcast.
		int result = 0;

		try{
			if (group.getDefaultPolicy().getSettings().isChangeNickAvailable()){
				// Only the exact value "1" enables the module; a missing e parameter throws, and
				// the catch turns that into RESULT_ERROR.
				boolean enableChangeNickname = (requestMessage.getParam("e").getValue().equals("1") ? true : false);

				if (group.getNotifier().isEnabled() != enableChangeNickname){
					synchronized (group.getMemberLock()){
						Message2 moduleMessage = group.getMailer().loadConfig(true).getChild("Modules").getChild("change-nick");
						moduleMessage.addParam("enable", enableChangeNickname ? "On" : "Off");

						if (group.getMailer().save(group.getMailer().loadConfig(true))){
							group.getNotifier().setEnabled(enableChangeNickname);
							result = RESULT_SUCCESS;
						}
						else{
							// After a failed save, the enable value is put back to match the
							// notifier's current state.
							moduleMessage.addParam("enable", group.getNotifier().isEnabled() ? "On" : "Off");
							result = RESULT_ERROR;
						}
					}
				}
			}
			else{
				result = RESULT_NOT_ACTIVE;
			}
		}
		catch (Exception e){
			result = RESULT_ERROR;
		}

		Message2 responseMessage = requestMessage.clone();
		responseMessage.addParam("result", String.valueOf(result));
		if (result == RESULT_SUCCESS){
			group.broadcaster.sendToAll(responseMessage, true);
		}
		else{
			session2.getMessageListener().write2(responseMessage);
		}

		group.log(session2.getName() + "[ip: " + session2.getClientName() + "] edit change nickname module -- " + resultNames[result]);
	}
}
