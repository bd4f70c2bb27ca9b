package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

public class FlashMediaServerEditHandler extends AbstractRequestHandler {
	private static final Logger logger = Logger
			.getLogger(FlashMediaServerEditHandler.class);

	private static int RESULT_SUCCESS = 0;
	private static int RESULT_ERROR = 1;
	private static int RESULT_NOT_ACTIVE = 2;

	private static String[] RESULT_MESSAGES = { "EDIT_FLASH_MEDIA_SERVER_SUCCESS",
			"EDIT_FLASH_MEDIA_SERVER_ERROR", "EDIT_FLASH_MEDIA_SERVER_NOT_ACTIVE_MODULE" };

	public final void handle(ProtocolSession channel, Object obj) {
		Message2 msg = (Message2) obj;
		Session2 verified;
		if ((verified = findUser(channel, obj)) == null) {
			return;
		}
		if (!verified.isLoggedIn()) {
			ClientModes.onDisconnect(channel);
			return;
		}
		ChatGroup room = verified.getContext();
		String user = verified.getName();
		if (!verified.getProfile().getSettings().getFlag07()) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(FlashMediaServerEditHandler.logger),
							"edit flash media server uri, no permission - "
									+ user, 0));
			return;
		}
		int count;
		try {
			if ((!room.getDefaultPolicy().getConfig().hasWhiteBoard())
					&& (!room.getDefaultPolicy().getConfig().isRestricted())) {
				count = RESULT_NOT_ACTIVE;
			} else if (room.getDefaultPolicy().getConfig().getPolicyType() == 3) {
				count = RESULT_ERROR;
			} else {
				count = RESULT_SUCCESS;
				String subject = msg.getParam("uri").getValue().trim();
				if (!room.getSubject().equals(subject)) {
					synchronized (room.getMemberLock()) {
						Message2 mode = room.getMailer().getConfig(true)
								.getChild("Modules").getChild("flash-media-server");
						mode.addParam("targetURI", subject);
						if (room.getMailer().saveConfig(room.getMailer().getConfig(true))) {
							room.setSubject(subject);
						} else {
							// restore the previous target when saving fails
							mode.addParam("targetURI", room.getSubject());
							count = RESULT_ERROR;
						}
					}
				}
			}
		} catch (Exception ex) {
			count = RESULT_ERROR;
		}
		Message2 reply = (Message2) msg.clone();
		reply.addParam("result", String.valueOf(count));
		if (count == RESULT_SUCCESS) {
			Message2 update = CommandDispatcher.buildRoomUpdate(
					room.getGroupName(), reply);
			JChatServerConfig.getHandler().onEvent(update);
		}
		verified.getMessageListener().write2(reply);
		room.log(String.valueOf(verified.getName()) + "[ip: "
				+ verified.getClientName() + "] edit flash media server uri -- "
				+ FlashMediaServerEditHandler.RESULT_MESSAGES[count]);
	}
}
