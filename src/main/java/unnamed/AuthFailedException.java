package unnamed;

/** The auth URL refused the sign-in. */
public class AuthFailedException extends Exception {
	public AuthFailedException(String message) {
		super(message);
	}
}
