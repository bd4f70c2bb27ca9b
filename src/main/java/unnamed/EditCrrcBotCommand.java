/*
 * Lets a permitted user change a bot's password and online flag. It stops without replying when
 * the license edition is 3, when the sender is unknown, not logged in or lacks the bot-edit
 * permission, or when the group's user access is disabled. Otherwise it finds the bot by the "id"
 * param in the dispatcher and asks the registry to update it with "p" and the "e" flag. On success
 * it copies both onto the live bot session. Only the sender gets the request back, with "r" 0 for
 * updated, 1 when the registry refused and 2 when no bot has that name.
 */
package unnamed;

import org.apache.log4j.Logger;

public class EditCrrcBotCommand extends AbstractRequestHandler {
	private static final Logger log = Logger.getLogger(EditCrrcBotCommand.class);

	@Override
	public final void handle(final ProtocolSession session, final Object data) {
		boolean showLicenseWarnings = false;
		// showLicenseWarnings is true only for edition 3, and then the handler returns before it
		// even reads the message.
		if (com.alsara.jchat.JChatServerConfig.getLicense().getLicenseInfo().getEdition() != 3) {
			showLicenseWarnings = false;
		} else
			showLicenseWarnings = true;
		if (showLicenseWarnings)
			return;
		final Message2 message = (Message2) data;
		Session2 user;
		if ((user = findUser(session, data)) == null) {
			return;
		}
		if (!user.isLoggedIn()) {
			ClientModes.onDisconnect(session);
			return;
		}
		final ChatGroup context = user.getContext();
		final String username = user.getName();

		if (!user.getProfile().getSettings().canEditCrrcBot()) {
			com.alsara.core.util.TaskExecutor.getInstance().execute(
					new com.alsara.core.util.DelayLoggerTask(new com.alsara.core.util.LogSource(log),
							new StringBuilder("Edit crrc bot, no permission - ").append(username).toString(), 0));
			return;
		}

		if (context.getUserAccess().isEnabled()) {
			// The "id" and "p" params are read without a null check, so both must be present once
			// user access is enabled.
			final String botName = message.getParam("id").getValue();
			final String password = message.getParam("p").getValue();
			// Without an "e" param the bot is set online; with one, only "1" in any case keeps it
			// online, so "0" or "yes" turns it off.
			boolean editable = true;
			if (message.getParam("e") != null) {
				editable = message.getParam("e").getValue().equalsIgnoreCase("1");
			}

			final ClientRegistry cached = com.alsara.jchat.JChatServerConfig.getDispatcher();
			final boolean isOnline = editable;
			final String newPass = password;
			final String sessionId = botName;
			final ClientRegistry bots = cached;
			ChatSession botSession = null;
			int result = 0;
			// A name unknown to the dispatcher gives result 2 and leaves the registry untouched.
			if ((botSession = bots.findByName(sessionId)) == null) {
				result = 2;
			} else {
				result = com.alsara.jchat.JChatServerConfig.getRegistry().updateBot(sessionId, newPass, isOnline) ? 0 : 1;
				// The live session changes only after the registry reports success, so a failed
				// update leaves remark and online flag as they were.
				if (result == 0) {

					botSession.setRemark(newPass);
					botSession.setOnline(isOnline);
				}
			}

			final Message2 resultData = message.clone();
			resultData.addParam("r", String.valueOf(result));
			user.getMessageListener().send(resultData);
		}
	}
}
