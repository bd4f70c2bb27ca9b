/*
 * Declares a final subclass of FlagState that adds no members.
 */
package unnamed;

public final class SimpleHandler extends FlagState {
}
