/*
 * Runs one XMPP session through the Smack library on behalf of a chat group. enqueue registers
 * UserNotifier receivers. getThread then connects, logs in, reads the roster, hands it to each
 * receiver and activates them. connect sends a single chat message to a peer. getThread does all
 * of this synchronously, returns no thread, and disconnects in its finally block whether the login
 * succeeded or failed. getStatus reports how many roster items have been collected.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/**
 * Manage an XMPP chat connection.
 */
public class JabberClient
	extends
		ConnectionBase
{
	// **************************************************************************************************************
	// CONSTANTS
	// **************************************************************************************************************

	static
	{
		Logger.getLogger(JabberClient.class);
	}

	// **************************************************************************************************************
	// VARIABLES
	// **************************************************************************************************************

	private XMPPConnection connection;

	/**
	 * Receivers added by enqueue; each one is notified once getThread has the roster.
	 */
	private List listeners;

	/**
	 * Filled by loadRoster; its size is the value getStatus returns.
	 */
	private ArrayList roster;

	// **************************************************************************************************************
	// CONSTRUCTORS
	// **************************************************************************************************************

	public JabberClient(final String name, final String ticket, final String level,
			final ChatGroup source)
	{
		super(name,ticket,level,source);
		this.listeners = new ArrayList();
		this.roster = new ArrayList();
	}

	// **************************************************************************************************************
	// IMPLEMENTS ConnectionBase
	// **************************************************************************************************************

	@Override
	public final void enqueue(final RoomController receiver)
	{
		// Receivers must be UserNotifier instances; any other RoomController type fails this cast.
		this.listeners.add((UserNotifier)receiver);
	}

	/**
	 * Appends one RosterItem per Smack roster entry to the shared list rather than replacing it.
	 * The user id becomes the jid, and a contact without a name gets an empty string.
	 */
	private List loadRoster()
	{
		final Roster roster = this.connection.getRoster();
		final Collection entries = roster.getEntries();
		Iterator iterator = entries.iterator();
		while (iterator.hasNext())
		{
			RosterEntry entry = (RosterEntry)iterator.next();
			final RosterItem item = new RosterItem();
			item.setName((entry.getName() == null) ? "" : entry.getName());
			item.setJid(entry.getUser());
			this.roster.add(item);
		}
		return this.roster;
	}

	@Override
	public final int getStatus()
	{
		return this.roster.size();
	}

	@Override
	public final Thread getThread()
	{
		try
		{
			// Host, port and service come from the system properties jabber.server, jabber.port
			// and jabber.service, with built-in defaults when they are unset.
			ConnectionConfiguration config = new ConnectionConfiguration(System.getProperty("jabber.server", "talk.google.com"),
					Integer.getInteger("jabber.port", 5222).intValue(), System.getProperty("jabber.service", "gmail.com"));
			this.connection = new XMPPConnection(config);
			this.connection.connect();
			// The inherited address field is passed to login as the password.
			this.connection.login(this.name, this.address);
			// The contacts' presences come in just after the login's own; only available contacts
			// are invited (UserNotifier), so give them a moment.
			Thread.sleep(1000);
			List entries = loadRoster();
			Iterator iterator = this.listeners.iterator();
			while (iterator.hasNext())
			{
				final UserNotifier receiver = (UserNotifier)iterator.next();
				// Each receiver gets the roster before it is activated.
				receiver.notifyUsers(entries);
				receiver.activate();
			}
		}
		catch (Exception e)
		{
			// A failure anywhere in connecting, logging in or reading the roster is logged, and
			// every receiver is deactivated instead of activated.
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(Logger.getLogger(JabberClient.class)), "jabber startup failed: " + e, 2));
			Iterator iterator = this.listeners.iterator();
			while (iterator.hasNext())
			{
				final UserNotifier receiver = (UserNotifier)iterator.next();
				receiver.deactivate();
			}
		}
		finally
		{
			// Runs on success too, so the session is closed right after the receivers have been
			// notified.
			this.close();
		}
		return null;
	}

	@Override
	public final void close()
	{
		try
		{
			// All errors are swallowed, including the NullPointerException raised when no
			// connection was ever created.
			this.connection.disconnect();
		}
		catch (Exception e)
		{
			// do nothing
		}
	}

	public final XMPPConnection getConnection()
	{
		return this.connection;
	}

	@Override
	public final void connect(final String name, final String content)
	{
		// Opens a new chat on each call and sends content as one chat-type message to name. Send
		// failures are ignored, so the caller gets no signal of them.
		final ChatManager chatManager = this.connection.getChatManager();
		final Chat newChat = chatManager.createChat(name,new NoopMessageListener(this));
		final Message msg = new Message(name,Message.Type.chat);
		msg.setBody(content);
		try
		{
			newChat.sendMessage(msg);
		}
		catch (XMPPException e)
		{
			// do nothing.
		}
	}
}
