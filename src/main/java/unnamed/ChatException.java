/*
 * Checked exception without a message; the protected constructor limits creation to this package.
 */
package unnamed;

public final class ChatException extends Exception {

	protected ChatException() {
		super();
	}
}
