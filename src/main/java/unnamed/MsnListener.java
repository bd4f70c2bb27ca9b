package unnamed;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

import com.alsara.core.msn.ContactGroup;
import com.alsara.core.msn.MsnContact;
import com.alsara.core.msn.MsnMessage;
import com.alsara.core.msn.SwitchboardServer;
import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/**
 * The IM invitation over MSN (MsnClient.enqueue): after login every contact seen online gets the
 * invitation message, as UserNotifier does for Jabber. Each contact event counts as activity; a
 * ListenerIdleWatchdog closes the MSN connection once 20 s pass without any.
 */
public class MsnListener extends RoomController implements com.alsara.core.msn.MsnListener {

	static final Logger LOG = Logger.getLogger(MsnListener.class);

	final AtomicBoolean running = new AtomicBoolean(false);

	final AtomicLong lastActivity = new AtomicLong(System.currentTimeMillis());

	final ConnectionBase connection;

	public MsnListener(ServerContext context, ConnectionBase connection, InvitationCallback callback) {
		super(context, connection, callback);
		this.connection = connection;
	}

	private void touch() {
		lastActivity.set(System.currentTimeMillis());
	}

	public void onLoginSucceed(final String myname) {
		touch();
		activate();
		if (running.compareAndSet(false, true)) {
			Thread watchdog = new Thread(new ListenerIdleWatchdog(this), "im msn listener watchdog");
			watchdog.setDaemon(true);
			watchdog.start();
		}
	}

	public void onLoginFailed(final int errno) {
		deactivate();
	}

	public void onDisconnected() {
		running.set(false);
	}

	public void onContactOnline(MsnContact contact) {
		touch();
		invite(contact);
	}

	public void onContactAlreadyOnline(final MsnContact contact) {
		touch();
		invite(contact);
	}

	/** Sends the invitation to one contact when IM invitations are on; failures are logged. */
	private void invite(MsnContact contact) {
		if (contact == null || !owner.isInstantMessageEnabled()) {
			return;
		}
		try {
			String id = contact.getPassportID();
			String name = contact.getDisplayName() == null || contact.getDisplayName().length() == 0 ? id
					: contact.getDisplayName();
			int index = name.indexOf("@");
			if (index != -1) {
				name = name.substring(0, index);
			}
			name = URLEncoder.encode(name, "UTF-8");
			String message = owner.getMessageTemplate().replaceAll("%USERNAME%", name);
			connection.connect(id, owner.getTitle() + "\r\n" + message);
		} catch (Exception e) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(LOG),
					"Send instant msg error: " + e, 2));
		}
	}

	public void onExistingGroup(ContactGroup group) {
		touch();
	}

	public void onContactOffline(final String contact) {
		touch();
	}

	public void onContactListAdd(final MsnContact contact) {
		touch();
	}

	public void onSessionStarted(final SwitchboardServer session) {
		touch();
	}

	public void onSessionStopped(final SwitchboardServer session) {
	}

	public void onContactJoinedSession(final SwitchboardServer session, final MsnContact contact) {
		touch();
	}

	public void onContactLeftSession(final SwitchboardServer session, final String contact) {
	}

	public void onContactTyping(final SwitchboardServer session, final MsnContact contact, final String name) {
	}

	public void onInstantMessage(final SwitchboardServer session, final MsnContact contact, final MsnMessage message) {
	}

	public void onContactNudge(final MsnContact contact) {
	}

	public void onContactAddedMe(final MsnContact contact) {
	}

	public void onContactRemovedMe(final MsnContact contact) {
	}

	public void onContactListFull() {
	}

	public void onContactRenamed(final MsnContact contact) {
	}
}
