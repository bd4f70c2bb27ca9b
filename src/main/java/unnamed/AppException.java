/*
 * Checked exception with no message; its protected constructor restricts creation to this package.
 */
package unnamed;

public final class AppException extends Exception {

	protected AppException() {
	}
}
