package unnamed;

/**
 * Keep-alive from a chat client. findUser leaves the user's talk time alone for this handler; the
 * ping only refreshes the last active time that MonitorUserThread checks against userTimeout, and
 * the request is echoed back to the sender.
 */
public final class PingHandler extends AbstractRequestHandler {

	public final void handle(ProtocolSession session, Object message) {
		final Session2 user;
		if ((user = findUser(session, message)) == null) {
			return;
		}
		user.touchLastActive();
		session.write2(((Message2) message).clone());
	}
}
