/*
 * Checked exception whose only constructor is protected and takes no message.
 */
package unnamed;

public final class InternalException extends Exception {
    protected InternalException() {}
}
