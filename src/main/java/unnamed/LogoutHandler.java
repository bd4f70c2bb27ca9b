/*
 * Handles logout by writing the host filter's policy message to the client, removing the session
 * from ConnectionLimiter's set and closing it, while ignoring any failure.
 */
package unnamed;

import com.alsara.jchat.JChatServerConfig;

public final class LogoutHandler implements ActionHandler {

	public final void handle(ProtocolSession session, Object message) {
		Message2 outE = JChatServerConfig
				.getHostFilter().getPolicy();
		try {
			session.write2(outE);
		} catch (Exception e) {
		}
		// The removal and close are in their own try block, so they still run when the write
		// fails.
		try {
			ConnectionLimiter.sessions
					.remove(session);
			session.close(0);
		} catch (Exception e) {
		}
	}

}
