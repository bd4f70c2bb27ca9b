/*
 * Saves a group's ad setting from an operator request. The e child switches the ad on ("1") or
 * off, and the message text is the ad content. If both already match the group's AdSettings,
 * nothing is written and the result is 0. Otherwise the config's client/ad node is updated and
 * saved under the group's member lock. The in-memory settings change only when the save succeeds,
 * and the script file is then rewritten.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.FileUtils;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

public class EditAdHandler extends AbstractRequestHandler {

	private static final Logger logger = Logger.getLogger(EditAdHandler.class);
	/**
	 * Indexed by r, which is only 0 or 1 here.
	 */
	private static String[] resultNames = { "EDIT_AD_SUCCESS", "EDIT_AD_ERROR" };
	private static final EditAdHandler INSTANCE = new EditAdHandler();

	public static EditAdHandler getInstance() {
		return INSTANCE;
	}

	private EditAdHandler() {}

	public final void handle(final ProtocolSession session, final Object action) {
		final Message2 jm = (Message2) action;
		Session2 user;
		if ((user = super.findUser(session, action)) == null) return;
		if (!user.isLoggedIn()) {
			ClientModes.onDisconnect(session);
			return;
		}
		final ChatGroup se = user.getContext();
		final String name = user.getName();
		if (!user.getProfile().getPermissions().isAdEditAllowed()) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger), "Edit ad setting, no permission - " + name, 0));
			return;
		}
		int r = 1;
		String es = null;
		try {
			// Any value other than "1" counts as off, and a missing e child throws and is caught
			// below as result 1.
			final boolean json = jm.getChild("e").getValue().equals("1");
			final String ads = jm.getValue().trim();
			// The script comparison is case-sensitive, so a change that only alters letter case is
			// saved.
			if ((se.getTasks().getAdSettings().isEnabled() == json)
					&& se.getTasks().getAdSettings().getScript().equals(ads)) {
				r = 0;
			} else {
				es = EditAdHandler.buildEmbedScript(ads);
				// Non-empty content never escapes to an empty string, so an empty result means the
				// build failed; nothing is saved and r stays 1.
				if (es.length() > 0) {
					synchronized (se.getMemberLock()) {
						final Message2 sl2 = se.getMailer().loadConfig(true).getChild("client").getChild("ad");
						sl2.addParam("enable", json ? "On" : "Off");
						sl2.setValue(ads);
						r = se.getMailer().saveConfig(se.getMailer().loadConfig(true)) ? 0 : 1;
						if (r == 0) {
							se.getTasks().getAdSettings().setEnabled(json);
							se.getTasks().getAdSettings().setScript(ads);
						} else {
							// Puts the node back to the in-memory values so that it matches the
							// settings that remain in force.
							sl2.addParam("enable", se.getTasks().getAdSettings().isEnabled() ? "On" : "Off");
							sl2.setValue(se.getTasks().getAdSettings().getScript());
						}
					}
					if (r == 0) {
						// Switching the ad off still rewrites the file with an empty embedAd body,
						// so the function still exists but writes nothing.
						if (json) {
							EditAdHandler.writeAdScript(se, es);
						} else {
							EditAdHandler.writeAdScript(se, EditAdHandler.buildEmbedScript(""));
						}
					}
				}
			}
		} catch (final Exception e2) {
			r = 1;
		}
		final Message2 copy = jm.clone();
		copy.addParam("r", String.valueOf(r));
		if (r == 0) {
			final Message2 event = CommandDispatcher.buildRoomUpdate(se.getGroupName(), copy);
			JChatServerConfig.getHandler().onEvent(event);
		}
		user.getMessageListener().send(copy);
		se.log(user.getName() + "[ip: " + user.getClientName() + "] edit ad setting -- " + EditAdHandler.resultNames[r]);
	}

	/**
	 * The file is written in the group's document root under a fixed name; a write failure is only
	 * logged at level 2 and leaves r unchanged.
	 */
	private static void writeAdScript(final ChatGroup se, final String es) {
		try {
			final String name = se.getTasks().getDocumentRoot() + JChatServerConfig.fileSeparator + "123flashchat_ad.js";
			FileUtils.writeFile(name, es);
		} catch (final Exception e1) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(EditAdHandler.logger), "generator ad script error: " + e1, 2));
		}
	}

	/**
	 * Example: content "a'b\r\n\r\nc" gives "function embedAd()", "{",
	 * "document.writeln('<br>');", "document.writeln('a\'b');", "document.writeln('c');" and "}",
	 * each ending with CRLF; rows are trimmed and blank ones are skipped.
	 */
	private static String buildEmbedScript(final String content) {
		String s = "";
		try {
			final StringBuffer sb = new StringBuffer();
			sb.append("function embedAd()");
			sb.append("\r\n");
			sb.append('{');
			sb.append("\r\n");
			final int size = content.length();
			if (size > 0) {
				sb.append("document.writeln('");
				sb.append("<br>");
				sb.append("');");
				sb.append("\r\n");
				// Escaping closing script tags and single quotes keeps each row inside its quoted
				// JavaScript string.
				final String content2 = content.replaceAll("</script>", "<\\\\/script>");
				final String content3 = content2.replaceAll("'", "\\\\'");
				String[] rs = null;
				if (content3.length() <= 0) return s;
				// The split uses the first line-break style found, checked in the order CRLF, CR,
				// LF.
				if (content3.indexOf("\r\n") != -1) {
					rs = content3.split("\r\n");
				} else if (content3.indexOf("\r") != -1) {
					rs = content3.split("\r");
				} else if (content3.indexOf("\n") != -1) {
					rs = content3.split("\n");
				} else {
					rs = new String[1];
					rs[0] = content3;
				}
				for (int i = 0; i < rs.length; i++) {
					final String row = rs[i].trim();
					if (row.length() <= 0) continue;
					sb.append("document.writeln('");
					sb.append(row);
					sb.append("');");
					sb.append("\r\n");
				}
			}
			sb.append('}');
			sb.append("\r\n");
			sb.append("");
			s = sb.toString();
		} catch (final Exception e1) {
			s = "";
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(EditAdHandler.logger), "get embed ad function error: " + e1, 2));
		}
		return s;
	}
}
