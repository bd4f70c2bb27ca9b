/*
 * Exports a group's message logs for the current sync window, split by room into public and
 * private exports. Each call fetches the logs between the room config's sync key and its last
 * update and groups them by room id. A room is exported only when its entry count differs from the
 * count remembered at its last export in this window. The remembered counts are cleared whenever
 * the sync key changes, so a new window exports every room again.
 */
package unnamed;

import com.alsara.jchat.metadata.MessageLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * 日志同步器，负责保存新增的聊天日志
 */
public final class MessageLogSyncer {

    private ChatGroup session = null;
    private long lastSyncTime = 0;
    private HashMap privateRoomCounts = new HashMap();
    private HashMap publicRoomCounts = new HashMap();

    public MessageLogSyncer(ChatGroup session) {
        this.session = session;
    }

    public final void syncMessageLogs() {
        AdSettings config = this.session.getConfig();
        if (config.getMode() != 3) return;
        long startTime = this.session.getRoomConfig().getSyncKey();
        long endTime = this.session.getRoomConfig().getLastUpdate();
        if (this.lastSyncTime != startTime || this.lastSyncTime == 0) {
            this.lastSyncTime = startTime;
            this.privateRoomCounts.clear();
            this.publicRoomCounts.clear();
        }
        // The call continues only when isRestricted is true; the window reset above happens even
        // when it is not.
        if (!config.isRestricted() && !config.isRestricted()) return;
        MessageLogQuery query = new MessageLogQuery();
        query.setStartTime(startTime);
        query.setEndTime(endTime);
        ArrayList logs = this.session.getServerLink().getMessageLogs(query);
        HashMap lobbyLogs = new HashMap();
        HashMap privateLogs = new HashMap();
        for (MessageLog log_ : (ArrayList<MessageLog>) logs) {
            MessageLog log = log_;
            ArrayList roomList;
            // Type 0 (private talk) goes to the private map and every other type to the lobby map,
            // each grouped by room id, as the file logs split them.
            if (log.getMessageType() != 0) {
                if ((roomList = (ArrayList) lobbyLogs.get(log.getRoomId())) == null) {
                    roomList = new ArrayList();
                    lobbyLogs.put(log.getRoomId(), roomList);
                }
            } else {
                if ((roomList = (ArrayList) privateLogs.get(log.getRoomId())) == null) {
                    roomList = new ArrayList();
                    privateLogs.put(log.getRoomId(), roomList);
                }
            }
            roomList.add(log);
        }
        for (String roomId : (Set<String>) lobbyLogs.keySet()) {
            ArrayList entries = (ArrayList) lobbyLogs.get(roomId);
            Integer size = new Integer(entries.size());
            Integer prev;
            // A matching count skips the export: a room last exported with 5 entries is exported
            // again only when the window holds some count other than 5.
            if ((prev = (Integer) this.publicRoomCounts.get(roomId)) != null && prev.compareTo(size) == 0) {
                continue;
            }
            this.publicRoomCounts.put(roomId, size);
            this.session.getServerLink().exportPublicRoomLog(roomId, (ArrayList) lobbyLogs.get(roomId));
        }
        // Private rooms follow the same rule with their own count map, so one room id can be
        // tracked in both maps.
        for (String roomId : (Set<String>) privateLogs.keySet()) {
            ArrayList entries = (ArrayList) privateLogs.get(roomId);
            Integer size = new Integer(entries.size());
            Integer prev;
            if ((prev = (Integer) this.privateRoomCounts.get(roomId)) != null && prev.compareTo(size) == 0) {
                continue;
            }
            this.privateRoomCounts.put(roomId, size);
            this.session.getServerLink().exportPrivateRoomLog(roomId, (ArrayList) privateLogs.get(roomId));
        }
    }
}
