package unnamed;

import com.alsara.jchat.JChatServerConfig;

/**
 * A connection that has not yet sent its first message; it is closed when it waits longer than
 * the user connection timeout.
 */
public final class ConnectionTracker {

	private final ProtocolSession session;

	private final long openedTime = System.currentTimeMillis();

	public ConnectionTracker(ProtocolSession session) {
		this.session = session;
	}

	public final void checkTimeout(long now) {
		if (now - openedTime > JChatServerConfig.userConnectionTimeout * 1000L
				&& ConnectionLimiter.sessions.remove(session) != null) {
			session.close(true);
		}
	}
}
