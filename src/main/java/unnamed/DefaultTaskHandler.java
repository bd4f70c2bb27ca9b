/*
 * Marker subclass of FlagState with no members of its own.
 */
package unnamed;

public final class DefaultTaskHandler extends FlagState {
}
