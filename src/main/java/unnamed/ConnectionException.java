package unnamed;

/** The auth URL could not be reached. */
public class ConnectionException extends Exception {
	public ConnectionException(String message) {
		super(message);
	}
}
