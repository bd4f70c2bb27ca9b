/*
 * Checked exception without a message, constructible only from within its package.
 */
package unnamed;

public final class ProtocolException extends Exception {

	protected ProtocolException() {
		super();
	}
}
