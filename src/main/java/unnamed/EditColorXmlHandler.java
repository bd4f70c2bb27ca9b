package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

/**
 * <p>
 * Changes existing color template save and feedback result to user.
 * </p>
 * @see AbstractRequestHandler
 */
public class EditColorXmlHandler extends AbstractRequestHandler {

	/**
	 * Edits a stored color template for a user who has the edit-color permission. Without it, the
	 * attempt is logged and no reply is sent. The request is copied with the group's "SkinColor"
	 * element added and "n" removed, then saved. Under the group's callback lock it is merged with
	 * the stored template and updated. A successful update sets the template active and, if that
	 * returns a message, inactive again. The user gets the echoed request with "r" 0 or 1. Success
	 * also raises a room update event, and every outcome is logged.
	 */
	private static final Logger logger = Logger.getLogger(EditColorXmlHandler.class);

	/** Holds all the messages that used to for response to user. **/
	private static String[] resultMessages = 
		new String[] {"EDIT_COLOR_XML_SUCCESS", "EDIT_COLOR_XML_ERROR"};

	/**
	 * <p>Constructor for EditColorXmlHandler.</p>
	 */
	public EditColorXmlHandler() {
		super();
	}

	public final void handle(final ProtocolSession conn, final Object obj) {
		boolean error = true;
		Message2 msg = (Message2) obj;
		Session2 u;
		if ((u = findUser(conn, obj)) == null) {
			return;
		}

		if (!u.isLoggedIn()) {
			ClientModes.onDisconnect(conn);
			return;
		}

		ChatGroup group = u.getContext();
		String userName = u.getName();

		if (u.getProfile().getPermissions().canEditColor()) {

			try {
				String templateName = msg.getParam("n").getValue();
				Message2 archiveMsg = msg.clone();
				archiveMsg.addChild(group.getFileStore().getColor("SkinColor"));
				archiveMsg.removeParam("n");

				Message2 validMsg = group.getFileStore().saveColor(archiveMsg);

				// Find, merge and update run as one step for threads sharing this lock, so two
				// edits cannot merge against the same stale template.
				synchronized (group.getCallbackLock()) {
					Message2 oldMessage = group.getFileStore().findColor(templateName);
					validMsg = group.getFileStore().mergeColor(validMsg, oldMessage);
					if (group.getFileStore().updateColor(templateName, validMsg)) {
						Message2 activeMsg = group.getFileStore().setActive(templateName, true);
						if (activeMsg != null) {
							group.getFileStore().setActive(templateName, false);
						}
						error = false;
					}
				}
			} 
			catch (final Exception e) {
				error = true;
			}
		} else {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger), "edit color xml, no permission - "
								+ userName, 0));
			return;
		}

		msg = msg.clone();
		msg.addParam("r", String.valueOf(error ? 1 : 0));
		if (!error) {
			Message2 update = CommandDispatcher.buildRoomUpdate(group.getGroupName(), msg);
			JChatServerConfig.getHandler().onEvent(update);
		}
		u.getMessageListener().send(msg);
		group.log(u.getName() + "[ip: " + u.getClientName() + "] edit color xml  -- "
				+ resultMessages[error ? 1 : 0]);
	}

}
