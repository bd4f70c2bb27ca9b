/*
 * Creates a chat room for a given group through a static method that calls the constructor.
 */
package unnamed;

public final class ChatRoomFactory {
    public static ChatRoom2 create(ChatGroup server) {
        return new ChatRoom2(server);
    }
}
