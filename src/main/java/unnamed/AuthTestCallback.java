/*
 * Turns an auth URL test outcome into a reply: it copies the stored request event, adds a result
 * code and the returned count, and sends the copy over the connection.
 */
package unnamed;

final class AuthTestCallback extends AuthUrlCallback {

	private Message2 event;

	public AuthTestCallback(final ProtocolSession connection, final Session2 account, final String url, final Message2 event) {
		super(account, url);
		this.event = event;
	}

	public final void onResult(final ConfigState result, final Exception e) {
		try {
			// Codes are 0 for no exception, 3 for AuthFailedException, 2 for ConnectionException,
			// and 1 for any other exception or a failure while adding the error text; "em" is
			// added only when an exception is passed.
			int r = 1;
			final Message2 event2 = this.event.clone();
			try {
				if (e != null) {
					if (e instanceof AuthFailedException) r = 3;
					else if (e instanceof ConnectionException) r = 2;
					event2.addParam("em", e.getMessage());
				} else {
					r = 0;
				}
			} catch (final Exception e3) {
				r = 1;
			}
			event2.addParam("r", String.valueOf(r));
			event2.addParam("lr", String.valueOf(result.getCount()));
			this.connection.getMessageListener().send(event2);
		} catch (final Exception e2) {
			logger.error("Test auth url callback execute method catched error: " + e2);
		}
	}
}
