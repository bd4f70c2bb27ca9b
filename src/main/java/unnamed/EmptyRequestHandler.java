/*
 * Declares a final subclass of FlagState that adds no members of its own.
 */
package unnamed;

public final class EmptyRequestHandler extends FlagState {
}
