/*
 * Notifies a list of roster entries by email and by instant message, each channel switched on by
 * the owner's settings. Both paths build the same display name and fill %USERNAME% in the owner's
 * message template. Mail tasks are queued onto mailTask and run together after the loop. Instant
 * messages go only to entries whose roster presence is available, with pauses between sends.
 */
package unnamed;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.packet.Presence;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

/**
 * 以電子郵件及即時訊息通知名單中的使用者。
 */
public class UserNotifier extends RoomController {

	private final static Logger logger = Logger.getLogger(UserNotifier.class);

	public UserNotifier(ServerContext context, ConnectionBase conn, InvitationCallback callback) {
		super(context, conn, callback);
	}
	private MailSendTask mailTask = StorageFactory.createStorage();
	public final void notifyUsers(List arrList) {

		if (owner.isMailEnabled()) {
			Iterator iter = arrList.iterator();
			while (iter.hasNext()) {
				RosterItem entry = (RosterItem)iter.next();
				try {
					String jid = entry.getJid();
					String name = entry.getName();
					// The display name falls back to the JID and is cut at the first "@", so
					// "bob@host" becomes "bob" before URL encoding.
					if (name.length() == 0)
						name = jid;

					int index = name.indexOf("@");
					if (index != -1) {
						name = name.substring(0, index);
					}
					name = URLEncoder.encode(name,"UTF-8");

					// URL encoding turns "$" and "\" into percent codes, so replaceAll reads no
					// group references from the name.
					String message = owner.getMessageTemplate().replaceAll("%USERNAME%", name);
					StringBuffer sbuf = new StringBuffer();
					sbuf.append(owner.getGreeting());
					sbuf.append(" ");
					sbuf.append(message);
					sbuf.append("<br>");
					sbuf.append(owner.getTitle());

					Callback task = new Callback(jid,
							owner.getMailSubject(),
							sbuf.toString(),
							room.getName(),
							"text/html;charset=UTF-8",
							new Date(),null);

					// A failing entry is logged and skipped; the remaining entries are still
					// queued.
					mailTask.addTask(task);

				} catch (Exception e) {
					TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),"Send mail error: "+e,2));
				}
			}
			// Run once, after the loop has queued the entries.
			JChatServerConfig.appController.execute(mailTask);
		}
		if (owner.isInstantMessageEnabled()) {
			int count=0;
			// The room must be a JabberClient here, or the cast throws.
			JabberClient jroom = (JabberClient)room;

			Roster roster = jroom.getConnection().getRoster();
			Iterator iter = arrList.iterator();
			while (iter.hasNext()) {
				RosterItem entry = (RosterItem)iter.next();
				try {
					Presence presence = roster.getPresence(entry.getJid());
					if (presence.isAvailable()) {
						count++;
						String name = entry.getName();
						if (name.length() == 0)
							name = entry.getJid();

						int index = name.indexOf("@");
						if (index != -1) {
							name = name.substring(0, index);
						}
						name = URLEncoder.encode(name,"UTF-8");

						String message = owner.getMessageTemplate().replaceAll("%USERNAME%", name);

						jroom.connect(entry.getJid(), owner.getTitle() + "\r\n" + message);
					}
					try {
						// A 200 ms pause follows every entry, available or not. An interruption
						// ends the loop and keeps the thread's interrupt status.
						Thread.sleep(200);
					} catch (InterruptedException iex) {
						Thread.currentThread().interrupt();
						break;
					}
				} catch (Exception e) {
					// An exception before the pause, for example from the presence lookup, also
					// skips that entry's 200 ms pause.
					TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),"Send instant msg error: " + e,2));
				}
			}
			if (count>0){
				try {
					// Waits one more second per message sent, so three available entries add 3000
					// ms.
					Thread.sleep(1000L * count);
				} catch (InterruptedException iex) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}
