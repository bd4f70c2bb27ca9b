/*
 * Records a room only when its recording flag is on and the server handler reports the room's
 * access rules as its own.
 */
package unnamed;

import com.alsara.jchat.JChatServerConfig;

public final class RoomAccessFilter extends TrafficTaskThread {

    @Override
    protected final boolean shouldRecord(final ChatRoom2 room) {
        if (room.isRecording() && JChatServerConfig.getHandler()
                .isSelf(room.getAccessRules())) {
            return true;
        }
        return false;
    }

}
