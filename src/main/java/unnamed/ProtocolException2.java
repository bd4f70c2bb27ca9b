package unnamed;

/**
 * Application-specific checked exception type.
 */
public final class ProtocolException2 extends Exception {
}
