package unnamed;

public final class SessionTask extends LiveHelpCallback {

	public SessionTask(final ChatGroup server, final Session2 from, final Message2 action, final boolean available, final String reason, final int attempts) {
		super(server, null, null, available, reason, attempts);
	}

	@Override
	protected final void updateMessage(final ServerSettings f) {
		session.setMatcher(f);
	}

}
