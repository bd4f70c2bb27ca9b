/*
 * Declares a chat-room handle type that adds no members to FlagState.
 */
package unnamed;

public final class ChatRoomHandle extends FlagState {
}
