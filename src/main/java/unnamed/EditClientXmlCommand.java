/*
 * Saves an edited client configuration for the sender's chat group. Once the sender is found,
 * logged in and allowed to edit, it clones the request, attaches the store's current "FCClient"
 * element and normalizes the copy. It then loads, merges and stores the config while holding the
 * group's callback lock. The request comes back with an "r" param of 0 or 1: success goes to every
 * member of the group, failure only to the sender, and the outcome is written to the group log.
 */
package unnamed;

import org.apache.log4j.Logger;

public class EditClientXmlCommand extends AbstractRequestHandler {
	private static final Logger log = Logger.getLogger(EditClientXmlCommand.class);

	/**
	 * Indexed by result, with 0 for success text and 1 for error text, so result must stay 0 or 1.
	 */
	private static String[] resultMessages = new String[] { "EDIT_CLIENT_XML_SUCCESS", "EDIT_CLIENT_XML_ERROR" };

	@Override
	public final void handle(final ProtocolSession session, final Object data) {
		int result = 0;

		final Message2 message = (Message2) data;
		Session2 user;
		if ((user = findUser(session, data)) == null) {
			return;
		}
		// A session that is not logged in is torn down rather than answered.
		if (!user.isLoggedIn()) {
			ClientModes.onDisconnect(session);
			return;
		}
		final ChatGroup context = user.getContext();
		final String username = user.getName();

		// A denied edit is logged asynchronously and gets no reply at all.
		if (!user.getProfile().getSettings().canEditClientXml()) {
			com.alsara.core.util.TaskExecutor.getInstance().execute(
					new com.alsara.core.util.DelayLoggerTask(new com.alsara.core.util.LogSource(log),
							new StringBuilder("edit client xml, no permission - ").append(username).toString(), 0));
			return;
		}

		try {
			final Message2 msg = message.clone();
			msg.addChild(context.getRoomStore().getElement("FCClient"));
			Message2 editedConfig = context.getRoomStore().normalize(msg);
			// Load, merge and add run as one step for every holder of the group's callback lock,
			// so the merge uses the config that is then replaced.
			synchronized (context.getCallbackLock()) {
				final Message2 originalElement = context.getRoomStore().loadConfig();
				editedConfig = context.getRoomStore().merge(editedConfig, originalElement, ClientConfig.isExitRoomButtonHidden(editedConfig));

				final boolean isSuccess = context.getRoomStore().addConfig(editedConfig);
				if (isSuccess) {
					// Only a stored config clears the changed flag; a refused add leaves it as it
					// was.
					context.getRoomStore().setChanged(false);
					result = 0;
				} else {
					result = 1;
				}
			}
		} catch (Exception ex) {
			// Any exception while cloning, normalizing, merging or storing counts as failure,
			// giving result 1.
			result = 1;
		}

		final Message2 resultData = message.clone();
		resultData.addParam("r", String.valueOf(result));
		if (result == 0) {
			context.broadcaster.sendToAll(resultData, true);
		} else {
			user.getMessageListener().send(resultData);
		}
		context.log(new StringBuilder(String.valueOf(user.getName())).append("[ip: ").append(user.getClientName()).append("] ")
				.append("edit client xml").append("  -- ").append(resultMessages[result]).toString());
	}
}
