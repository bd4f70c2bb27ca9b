/*
 * LiveHelpCallback whose updateMessage hook installs the received ServerSettings as the session's
 * matcher.
 */
package unnamed;

public final class SessionTask extends LiveHelpCallback {

	public SessionTask(final ChatGroup server, final Session2 from, final Message2 action, final boolean enabled, final String host, final int port) {
		super(server, null, null, enabled, host, port);
	}

	@Override
	protected final void updateMessage(final ServerSettings f) {
		session.setMatcher(f);
	}

}
