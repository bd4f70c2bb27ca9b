/*
 * A FlagState subtype that declares no members of its own.
 */
package unnamed;

public final class ReplyDescriptor extends FlagState {
}
