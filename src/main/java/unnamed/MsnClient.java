/*
 * Adapts a messenger session to ConnectionBase. The constructor creates the messenger from the
 * name and ticket with auto-reconnect off. getThread sets the display name and starts the login,
 * connect sends one instant message, enqueue registers receivers as observers, and getStatus
 * reports the contact count.
 */
package unnamed;

import com.alsara.core.msn.MsnListener;
import com.alsara.core.msn.MsnMessenger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Manage an MSN connection.
 */
public final class MsnClient
	extends
		ConnectionBase
{
	// **************************************************************************************************************
	// VARIABLES
	// **************************************************************************************************************

	private MsnMessenger messenger;

	// **************************************************************************************************************
	// CONSTRUCTORS
	// **************************************************************************************************************

	public MsnClient(final String name, final String ticket, final String level,
			final ChatGroup source)
	{
		super(name,ticket,level,source);
		this.messenger = new MsnMessenger(name, ticket);
		this.messenger.setAutoReconnect(false);
	}

	// **************************************************************************************************************
	// IMPLEMENTS ConnectionBase
	// **************************************************************************************************************

	@Override
	public final Thread getThread()
	{
		this.messenger.setDisplayName(this.name);
		// The display name is set before login starts; whatever thread login returns is passed
		// back to the caller.
		return this.messenger.login();
	}

	@Override
	public final void close()
	{
		this.messenger.logout();
	}

	@Override
	public final void connect(final String peer, final String message)
		throws UnsupportedEncodingException
	{
		// The messenger takes a list of lines; the whole message is sent as a single entry,
		// embedded newlines included.
		final ArrayList lines = new ArrayList();
		lines.add(message);
		this.messenger.sendInstantMessage(peer, lines);
	}

	@Override
	public final void enqueue(final RoomController receiver)
	{
		// Receivers must implement MsnListener, or this cast fails.
		this.messenger.addObserver((MsnListener)receiver);
	}

	@Override
	public final int getStatus()
	{
		return this.messenger.getNumberOfContacts();
	}
}
