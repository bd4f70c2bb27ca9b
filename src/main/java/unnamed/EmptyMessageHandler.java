/*
 * A final subclass of LocalConfig that adds no members of its own.
 */
package unnamed;

public final class EmptyMessageHandler extends LocalConfig {
}
