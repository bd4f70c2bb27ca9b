/*
 * Routes every room operation for one ChatGroup to one of several back ends built in the
 * constructor: a database store chosen by the pool's type, a file-based DataFileManager and five
 * request handlers. Login and nickname checks pick a handler from the room's running state, the
 * sender's rights and the group mode. Message-entry and message-type lookups go to the store or
 * the file manager according to the room's page size and level, and log writes and deletes follow
 * the storage types in the room's config and dispatcher. Friend-list calls use the room cache when
 * it is enabled. The remaining methods forward straight to one back end and return its result.
 */
package unnamed;

import com.alsara.jchat.metadata.GroupLog;
import com.alsara.jchat.metadata.MessageLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Routes chat room operations to the store or handler that matches the room configuration.
 */
public final class ChatRouter extends ChatSessionBase {

    /**
     * Database-backed store picked in the constructor from the pool type. It receives the user,
     * room, ban-list, traffic and log-query calls, plus any routed call whose room setting selects
     * it.
     */
    private ChatGroupDao store;

    /**
     * Last-resort handler in dispatchMessage and checkNickname, also handed out by
     * getChannelHandler. It is built with a null argument.
     */
    private UserCheckHandler channelHandler;

    /**
     * Handles mode-4 groups in dispatchMessage and checkNickname; the friend-list methods also
     * reach the room cache through its room.
     */
    private MessageDispatcher broadcastHandler;

    /**
     * File-based alternative to store, chosen by usesPrimaryStore and by the storage-type checks.
     * It is the only target of the export and online-file methods.
     */
    private DataFileManager backupStore;

    /**
     * Takes broadcast messages in dispatchMessage when the sender is an admin of the group and a
     * target is named.
     */
    private AuthCheckHandler mediaHandler;

    /**
     * Takes messages with a named target from a super-admin address, only when the license level
     * is 3.
     */
    private NameValidationHandler moderationHandler;

    /**
     * Takes checks made while the room is not running; for dispatchMessage, only those with an
     * empty target.
     */
    private OfflineHandler offlineHandler;

    public ChatRouter(ChatGroup chatGroup, DatabasePool databasePool) {

        setRoom(chatGroup);

        // Every back end and handler is given the same chatGroup through setRoom, so all of them
        // act on the room this router serves.
        backupStore = new DataFileManager();
        backupStore.setRoom(chatGroup);
        // The store implementation depends on the type of the database pool.
        DatabasePool databasePool2 = databasePool;
        // The instanceof checks run in this order: an HsqldbDatabaseType pool gets
        // Utf8ColumnReader, a ProxoolConnectionProvider pool gets Utf8StringColumnMapper, and any
        // other pool gets the plain ChatGroupDao.
        store = databasePool instanceof HsqldbDatabaseType ? new Utf8ColumnReader(databasePool2)
                : (databasePool2 instanceof ProxoolConnectionProvider ? new Utf8StringColumnMapper(databasePool2)
                        : new ChatGroupDao(databasePool2));

        // setRoom runs after the choice above, so whichever store class was built receives the
        // room.
        store.setRoom(chatGroup);

        // Initialize sub-handlers
        channelHandler = new UserCheckHandler(null);
        channelHandler.setRoom(chatGroup);
        broadcastHandler = new MessageDispatcher();
        broadcastHandler.setRoom(chatGroup);
        mediaHandler = new AuthCheckHandler();
        mediaHandler.setRoom(chatGroup);
        moderationHandler = new NameValidationHandler();
        moderationHandler.setRoom(chatGroup);
        offlineHandler = new OfflineHandler();
        offlineHandler.setRoom(chatGroup);
    }

    /**
     * True when the room's page size is greater than 1 or its level is 3.
     */
    private boolean usesPrimaryStore() {
        RoomInfo roomInfo;
        // Example: page size 1 at level 2 gives false, so lookups go to backupStore. Page size 1
        // at level 3, or page size 5 at any level, gives true.
        return (roomInfo = getRoom().getDefaultPolicy().getRoomInfo()).getPageSize() <= 1 && roomInfo.getLevel() != 3 ? false : true;
    }

    /**
     * True when the room's page size is greater than 1.
     */
    private boolean hasMultipleEntries() {
        RoomInfo roomInfo;
        // The level is ignored here, unlike usesPrimaryStore: page size 1 at level 3 gives false,
        // so the session methods skip the store.
        return (roomInfo = getRoom().getDefaultPolicy().getRoomInfo()).getPageSize() > 1 ? true : false;
    }

    /** Returns the channel-based user validation handler. @return the UserCheckHandler */
    public final UserCheckHandler getChannelHandler() {
        return channelHandler;
    }

    /**
     * Queries the store; the argument is not passed on.
     */
    public final ArrayList searchUserAccounts(String limit) {
        return store.searchUserAccounts(null);
    }

    public final ArrayList searchUserProfiles(String roomSearchPattern) {
        return store.searchUserProfiles(roomSearchPattern);
    }

    public final GameDataResponse getUserProfile(Session2 user) {
        return store.getUserProfile(user);
    }

    /**
     * Sends a message through the handler chosen by the room state, the sender and the room mode.
     */
    public final void dispatchMessage(ConfigState error, String clientAddress, String targetUserId,
            boolean seenByRecipients, ChatGroup chatGroup, ChatRoom2 chatRoom, Session2 user,
            boolean isBroadcast, ResponseHandler responseHandler) {
        // An empty targetUserId marks a request with no target; a null one throws
        // NullPointerException here.
        boolean isOffline = targetUserId.length() == 0;
        // True only when the sender's address is an admin of the passed group and a target is
        // named.
        boolean hasChatGroup = chatGroup.isAdmin(clientAddress)
                && targetUserId.length() > 0;
        // Both conditions read server-wide configuration rather than the group: license level 3
        // and a super-admin address.
        boolean sysAdmin = com.alsara.jchat.JChatServerConfig.getLicense().getInfo().getLevel() == 3
                && com.alsara.jchat.JChatServerConfig.isSuperAdmin(clientAddress);
        // Branches are tested in order and the first match wins. A stopped room with a named
        // target skips the offline branch and falls through to the later ones. Example: stopped
        // room, target "bob", sender neither super admin nor group admin, group mode 4, so
        // broadcastHandler handles it.
        if (!getRoom().isRunning() && isOffline) {
            offlineHandler.checkUser(error, clientAddress, targetUserId, chatGroup,
                    chatRoom, user, responseHandler);
        } else if (sysAdmin && !isOffline) {
            moderationHandler.process(error, clientAddress, targetUserId, seenByRecipients,
                    chatGroup, chatRoom, user, responseHandler);
        } else if (isBroadcast && hasChatGroup && !isOffline) {
            mediaHandler.process(error, clientAddress, targetUserId, seenByRecipients,
                    chatGroup, chatRoom, user, responseHandler);
        } else if (chatGroup.getMode() == 0) {
            // The running check reads this router's room, while the mode checks read the passed
            // chatGroup. Mode 0 goes to the database store, mode 4 to broadcastHandler and every
            // other mode to channelHandler.
            store.checkUser(error, clientAddress, targetUserId, chatGroup, chatRoom, user,
                    responseHandler);
        } else if (chatGroup.getMode() == 4) {
            broadcastHandler.dispatch(error, clientAddress, targetUserId, chatGroup, chatRoom,
                    user, responseHandler);
        } else {
            channelHandler.checkUser(error, clientAddress, targetUserId, chatGroup, chatRoom,
                    user, responseHandler);
        }
    }

    /** The login check under the names the login handlers use; same as dispatchMessage. */
    public final void submit(ConfigState error, String clientAddress, String targetUserId,
            boolean seenByRecipients, ChatGroup chatGroup, ChatRoom2 chatRoom, Session2 user,
            boolean isBroadcast, ResponseHandler responseHandler) {
        dispatchMessage(error, clientAddress, targetUserId, seenByRecipients, chatGroup, chatRoom, user, isBroadcast, responseHandler);
    }

    public final void authenticate(ConfigState error, String clientAddress, String targetUserId,
            boolean seenByRecipients, ChatGroup chatGroup, ChatRoom2 chatRoom, Session2 user,
            boolean isBroadcast, ResponseHandler responseHandler) {
        // Another name for dispatchMessage, taking identical arguments.
        dispatchMessage(error, clientAddress, targetUserId, seenByRecipients, chatGroup, chatRoom, user, isBroadcast, responseHandler);
    }

    /**
     * Forwards an update through the handler chosen by the room state and mode.
     */
    public final void checkNickname(String clientAddress, ChatGroup chatGroup, ChatRoom2 chatRoom,
            Session2 user, ResponseHandler responseHandler) {
        // Unlike dispatchMessage, a stopped room sends every nickname check to offlineHandler,
        // whatever the group mode or target.
        if (!getRoom().isRunning()) {
            offlineHandler.checkUserExists(clientAddress, chatGroup, chatRoom, user, responseHandler);
        } else {
            if (chatGroup.getMode() == 0) {
                // Same mode split as dispatchMessage: 0 goes to the store, 4 to broadcastHandler
                // and anything else to channelHandler.
                store.checkUserExists(clientAddress, chatGroup, chatRoom, user, responseHandler);
            } else if (chatGroup.getMode() == 4) {
                broadcastHandler.dispatch(clientAddress, chatGroup, chatRoom, user, responseHandler);
            } else {
                channelHandler.checkUserExists(clientAddress, chatGroup, chatRoom, user, responseHandler);
            }
        }
    }

    /**
     * From here to getBanRecords, each method calls the one store method in its body and returns that
     * result unchanged. No room setting changes the routing.
     */
    public final boolean updateUser(ContactInfo slotInfo, ClientState networkInfo) {
        return store.updateUser(slotInfo, networkInfo);
    }

    public final boolean addUser(ContactInfo slotInfo, ClientState networkInfo) {
        return store.addUser(slotInfo, networkInfo);
    }

    public final boolean deleteUser(String address) {
        return store.deleteUser(address);
    }

    public final boolean addRoom(ChatRoom2 itemId) {
        return store.addRoom(itemId);
    }

    public final boolean deleteRoom(String itemType) {
        return store.deleteRoom(itemType);
    }

    public final ConcurrentHashMap getRooms() {
        return store.getRooms();
    }

    public final ChatRoom2 findItem(String typeId) {
        return store.getRoom(typeId);
    }

    public final boolean updateRoom(ChatRoom2 itemId) {
        return store.updateRoom(itemId);
    }

    public final CopyOnWriteArrayList getBanRecords() {
        return store.getBanList();
    }

    public final boolean updateBanList(BanRecord[] addressList) {
        return store.updateBanList(addressList);
    }

    // -- Message entry lookup methods --------------------------------

    @Override
    public final Message2 createEmptyElement() {
        // usesPrimaryStore is evaluated on each call, so a change to the room's page size or level
        // redirects the next lookup. Every entry lookup in this section applies the same test.
        return usesPrimaryStore() ? store.createEmptyElement() : backupStore.createEmptyElement();
    }

    @Override
    public final Message2 findElementByName(String shortId) {
        return usesPrimaryStore() ? store.findElementByName(shortId) : backupStore.findElementByName(shortId);
    }

    @Override
    public final Message2 findElementByAlias(String longId) {
        return usesPrimaryStore() ? store.findElementByAlias(longId) : backupStore.findElementByAlias(longId);
    }

    @Override
    public final Message2 getRootElement() {
        return usesPrimaryStore() ? store.getRootElement() : backupStore.getRootElement();
    }

    @Override
    public final Message2 findElement(String typeId) {
        return usesPrimaryStore() ? store.findElement(typeId) : backupStore.findElement(typeId);
    }

    @Override
    public final boolean canDelete(Message2 entryId) {
        return usesPrimaryStore() ? store.canDelete(entryId) : backupStore.canDelete(entryId);
    }

    @Override
    public final boolean canEdit(Message2 targetEnvelope) {
        return usesPrimaryStore() ? store.canEdit(targetEnvelope) : backupStore.canEdit(targetEnvelope);
    }

    @Override
    public final boolean canEditNamed(String paramValue, Message2 targetEnvelope) {
        return usesPrimaryStore() ? store.canEditNamed(paramValue, targetEnvelope) : backupStore.canEditNamed(paramValue, targetEnvelope);
    }

    @Override
    public final boolean canDeleteNamed(String secondaryId, Message2 targetEnvelope) {
        return usesPrimaryStore() ? store.canDeleteNamed(secondaryId, targetEnvelope) : backupStore.canDeleteNamed(secondaryId, targetEnvelope);
    }

    @Override
    public final boolean canAccessNamed(String secondaryId, Message2 targetEnvelope) {
        return usesPrimaryStore() ? store.canAccessNamed(secondaryId, targetEnvelope) : backupStore.canAccessNamed(secondaryId, targetEnvelope);
    }

    // -- Session methods (succeed without action unless the page size is greater than 1) --

    public final boolean addUserLoginSession(MediaItem batchEnvelope) {
        // With page size 1 or less, true comes back and nothing is recorded, so a skipped write
        // returns the same value as a stored one.
        return hasMultipleEntries() ? store.addUserLoginSession(batchEnvelope) : true;
    }

    public final boolean updateUserLoginSession(MediaItem batchEnvelope) {
        return hasMultipleEntries() ? store.updateUserLoginSession(batchEnvelope) : true;
    }

    public final boolean deleteUserLoginSession(MediaItem batchEnvelope) {
        return hasMultipleEntries() ? store.deleteUserLoginSession(batchEnvelope) : true;
    }

    public final boolean deleteUserLoginSessionsByServer(String batchId) {
        return hasMultipleEntries() ? store.deleteUserLoginSessionsByServer(batchId) : true;
    }

    public final boolean deleteFriendsByName(String entryId) {
        // Always goes to the store, whatever the page size, unlike the session methods above it.
        return store.deleteFriendsByName(entryId);
    }

    /**
     * Requests a user's friend list through the room cache when it is enabled, otherwise the store.
     */
    public final void getFriendList(String messageBody, ResponseHandler requestMeta) {
        // On the cache path, one request is built from template 0 with messageBody as the first
        // value and empty strings for the other two. It is sent with the cache encoding and a
        // MapConfig whose count is 3, and the store is not called.
        if (getRoom().getCache2().isEnabled()) {
            // broadcastHandler was given the same chatGroup in the constructor, so its room's
            // cache is the one checked above.
            MessageDispatcher dispatcher = this.broadcastHandler;
            ResponseHandler response = requestMeta;
            String message = messageBody;
            MapConfig headers;
            (headers = new MapConfig()).setCount(3);
            AuthDispatcher.dispatch(
                dispatcher.getRoom().getCache2().getEncoding(),
                dispatcher.getRoom().getCache2().fillTemplate(0, message, "", ""),
                response, headers);
        } else {
            store.getFriendList(messageBody, requestMeta);
        }
    }

    /**
     * Sends one request per entry through the room cache when it is enabled, otherwise passes
     * the registry to the store.
     */
    public final void updateFriendList(ProfileRegistry locations, ResponseHandler response) {
        if (getRoom().getCache2().isEnabled()) {
            MessageDispatcher dispatcher = this.broadcastHandler;
            // An empty registry, or groups with no items, dispatch nothing and still never reach
            // the store.
            FriendGroup[] groups = locations.values();
            for (int i = 0; i < groups.length; i++) {
                ConnectionInfo[] entries = groups[i].getItems();
                for (int j = 0; j < entries.length; j++) {
                    ConnectionInfo entry = entries[j];
                    ContextHolder headers;
                    (headers = new ContextHolder()).setCount(3);
                    headers.setContext(entry);
                    // The entry count picks the template: count 1 uses template 1, count 2 uses
                    // template 3 and count 3 uses template 2. Any other count sends nothing for
                    // that entry. Each request passes the registry name, the entry's host and
                    // label, and a ContextHolder carrying the entry.
                    switch (entry.getCount()) {
                        case 1:
                            AuthDispatcher.dispatch(
                                dispatcher.getRoom().getCache2().getEncoding(),
                                dispatcher.getRoom().getCache2().fillTemplate(1, locations.getName(), entry.getHost(), entry.getLabel()),
                                response, headers);
                            break;
                        case 2:
                            AuthDispatcher.dispatch(
                                dispatcher.getRoom().getCache2().getEncoding(),
                                dispatcher.getRoom().getCache2().fillTemplate(3, locations.getName(), entry.getHost(), entry.getLabel()),
                                response, headers);
                            break;
                        case 3:
                            AuthDispatcher.dispatch(
                                dispatcher.getRoom().getCache2().getEncoding(),
                                dispatcher.getRoom().getCache2().fillTemplate(2, locations.getName(), entry.getHost(), entry.getLabel()),
                                response, headers);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            store.updateFriendList(locations, response);
        }
    }

    // -- Users online tracking --------------------------------------

    public final boolean addGroupOnlineUsers(int userId, int userName) {
        return store.addGroupOnlineUsers(userId, userName);
    }

    public final boolean updateGroupOnlineUsers(int userId, int userName) {
        return store.updateGroupOnlineUsers(userId, userName);
    }

    public final boolean updateRoomLoadState(String roomAddress, int roomId, long roomSize, boolean clientAddress, String userAddress, boolean userName, String eventEnvelope, String eventId) {
        return store.updateRoomLoadState(roomAddress, roomId, roomSize, clientAddress, userAddress, userName, eventEnvelope, eventId);
    }

    public final long getRoomId(String roomAddress) {
        return store.getRoomId(roomAddress);
    }

    // -- History logging --------------------------------------------

    public final boolean addMessageLog(MessageLog message) {
        // Config storage types 0 and 3 keep message logs in the store; any other type, such as 1
        // or 2, writes them to backupStore.
        if (getRoom().getConfig().getStorageType() != 0 && getRoom().getConfig().getStorageType() != 3) {
            return backupStore.addMessageLog(message);
        } else {
            return store.addMessageLog(message);
        }
    }

    public final boolean addGroupLog(GroupLog log) {
        // Group logs follow the dispatcher's storage type, not the config's; only 0 selects the
        // store.
        if (getRoom().getDispatcher().getStorageType() == 0) {
            return store.addGroupLog(log);
        } else {
            return backupStore.addGroupLog(log);
        }
    }

    @Override
    public final boolean isAllowed() {
        // Same rule as addMessageLog: config storage types 0 and 3 use the store.
        if (getRoom().getConfig().getStorageType() != 0 && getRoom().getConfig().getStorageType() != 3) {
            return backupStore.isAllowed();
        } else {
            return store.isAllowed();
        }
    }

    @Override
    public final boolean isReady() {
        // Same rule as addGroupLog: only a dispatcher storage type of 0 uses the store.
        return getRoom().getDispatcher().getStorageType() == 0 ? store.isReady() : backupStore.isReady();
    }

    /** Writes the queued group logs (isReady) for the log task. */
    public final boolean tick() {
        return isReady();
    }

    /** Writes the queued message logs (isAllowed) for the log task. */
    public final boolean purge() {
        return isAllowed();
    }

    /**
     * Same page-size rule as the login-session methods: page size 1 or less returns true without
     * touching the store.
     */
    public final boolean addAdminChatModeSession(MediaItem batchId) {
        return hasMultipleEntries() ? store.addAdminChatModeSession(batchId) : true;
    }

    public final boolean deleteAdminChatModeSessionsByServer(String entryId) {
        return hasMultipleEntries() ? store.deleteAdminChatModeSessionsByServer(entryId) : true;
    }

    public final boolean deleteAdminChatModeSession(MediaItem entryId) {
        return hasMultipleEntries() ? store.deleteAdminChatModeSession(entryId) : true;
    }

    // -- Message type getters ---------------------------------------

    @Override
    public final Message2 getOfflineMessage() {
        // The message-type getters and matchers use the same usesPrimaryStore rule as the entry
        // lookups, so for a given room setting one back end answers both.
        return usesPrimaryStore() ? store.getOfflineMessage() : backupStore.getOfflineMessage();
    }

    @Override
    public final Message2 getBroadcastMessage() {
        return usesPrimaryStore() ? store.getBroadcastMessage() : backupStore.getBroadcastMessage();
    }

    @Override
    public final Message2 getRemoveMessage() {
        return usesPrimaryStore() ? store.getRemoveMessage() : backupStore.getRemoveMessage();
    }

    @Override
    public final Message2 getKickMessage() {
        return usesPrimaryStore() ? store.getKickMessage() : backupStore.getKickMessage();
    }

    @Override
    public final Message2 getSpeakMessage() {
        return usesPrimaryStore() ? store.getSpeakMessage() : backupStore.getSpeakMessage();
    }

    @Override
    public final Message2 getInviteMessage() {
        return usesPrimaryStore() ? store.getInviteMessage() : backupStore.getInviteMessage();
    }

    @Override
    public final boolean matchOffline(Message2 entryId) {
        return usesPrimaryStore() ? store.matchOffline(entryId) : backupStore.matchOffline(entryId);
    }

    @Override
    public final boolean matchRemove(Message2 entryId) {
        return usesPrimaryStore() ? store.matchRemove(entryId) : backupStore.matchRemove(entryId);
    }

    @Override
    public final boolean matchKick(Message2 entryId) {
        return usesPrimaryStore() ? store.matchKick(entryId) : backupStore.matchKick(entryId);
    }

    @Override
    public final boolean matchSpeak(Message2 entryId) {
        return usesPrimaryStore() ? store.matchSpeak(entryId) : backupStore.matchSpeak(entryId);
    }

    @Override
    public final boolean matchBroadcast(Message2 entryId) {
        return usesPrimaryStore() ? store.matchBroadcast(entryId) : backupStore.matchBroadcast(entryId);
    }

    @Override
    public final boolean matchInvite(Message2 entryId) {
        return usesPrimaryStore() ? store.matchInvite(entryId) : backupStore.matchInvite(entryId);
    }

    // -- Log queries ------------------------------------------------

    public final ArrayList getMessageLogs(MessageLogQuery controller) {
        // Reads always go to the store, even when addMessageLog and deleteMessageLogs send the
        // same room's logs to backupStore.
        return store.getMessageLogs(controller);
    }

    public final boolean deleteMessageLogs(MessageLogQuery controller) {
        // Only types 1 and 2 delete from backupStore; every other type, 3 included, deletes from
        // the store. For types above 3 this differs from addMessageLog: type 4 writes to
        // backupStore but deletes from the store.
        if (getRoom().getConfig().getStorageType() == 2 || getRoom().getConfig().getStorageType() == 1) {
            return backupStore.deleteMessageLogs(controller);
        } else {
            return store.deleteMessageLogs(controller);
        }
    }

    public final ArrayList getGroupLogs(Marker controller) {
        return store.getGroupLogs(controller);
    }

    public final boolean deleteGroupLogs(Marker controller) {
        // Only dispatcher storage type 1 deletes from backupStore, while addGroupLog writes there
        // for any type other than 0. Type 2, for example, writes to backupStore but deletes from
        // the store.
        if (getRoom().getDispatcher().getStorageType() == 1) {
            return backupStore.deleteGroupLogs(controller);
        } else {
            return store.deleteGroupLogs(controller);
        }
    }

    /**
     * This and the following export and online-file methods always use backupStore, whatever the
     * room settings.
     */
    public final boolean exportPrivateRoomLog(String storeName, ArrayList filterNames) {
        return backupStore.exportPrivateRoomLog(storeName, filterNames);
    }

    public final boolean exportPublicRoomLog(String storeName, ArrayList filterNames) {
        return backupStore.exportPublicRoomLog(storeName, filterNames);
    }

    /**
     * Online statistics go to backupStore even when the room keeps its logs in the store.
     */
    public final boolean writeGroupOnlineStats(int sessionId, int online, int idleTime) {
        return backupStore.writeGroupOnlineStats(sessionId, online, idleTime);
    }

    public final boolean writeRoomOnlineUsers(String sessionId, String userId) {
        return backupStore.writeRoomOnlineUsers(sessionId, userId);
    }

    public final String getAllGroups() {
        // Unlike the methods around it, this one reads from the store rather than backupStore.
        return store.getGroupLicense();
    }

    public final boolean deleteRoomOnlineUsers(String keyword) {
        return backupStore.deleteRoomOnlineUsers(keyword);
    }

    // -- Traffic queries ---------------------------------------------

    public final List getGroupTrafficDaily(GroupTrafficKind key) {
        // Every traffic query, delete and write from here on goes to the store with no room-based
        // routing, and backupStore is never consulted for traffic.
        return store.getGroupTrafficDaily(key);
    }

    public final List getGroupTrafficWeekly(GroupTrafficKind key) {
        return store.getGroupTrafficWeekly(key);
    }

    public final List getGroupTrafficMonthly(GroupTrafficKind key) {
        return store.getGroupTrafficMonthly(key);
    }

    public final List getGroupTrafficYearly(GroupTrafficKind key) {
        return store.getGroupTrafficYearly(key);
    }

    public final List getRoomTrafficDaily(RoomTrafficQuery key) {
        return store.getRoomTrafficDaily(key);
    }

    public final List getRoomTrafficWeekly(RoomTrafficQuery key) {
        return store.getRoomTrafficWeekly(key);
    }

    public final List getRoomTrafficMonthly(RoomTrafficQuery key) {
        return store.getRoomTrafficMonthly(key);
    }

    public final List getRoomTrafficYearly(RoomTrafficQuery key) {
        return store.getRoomTrafficYearly(key);
    }

    public final boolean deleteGroupTrafficYearly(long id) {
        return store.deleteGroupTrafficYearly(id);
    }

    public final boolean deleteGroupTrafficMonthly(long category) {
        return store.deleteGroupTrafficMonthly(category);
    }

    public final boolean deleteGroupTrafficWeekly(long category) {
        return store.deleteGroupTrafficWeekly(category);
    }

    public final boolean deleteGroupTrafficDaily(long id) {
        return store.deleteGroupTrafficDaily(id);
    }

    public final boolean deleteRoomTrafficYearly(long id) {
        return store.deleteRoomTrafficYearly(id);
    }

    public final boolean deleteRoomTrafficDaily(long category) {
        return store.deleteRoomTrafficDaily(category);
    }

    public final boolean deleteRoomTrafficWeekly(long category) {
        return store.deleteRoomTrafficWeekly(category);
    }

    public final boolean deleteRoomTrafficMonthly(long id) {
        return store.deleteRoomTrafficMonthly(id);
    }

    // -- Traffic writes ---------------------------------------------

    public final boolean addGroupTrafficWeekly(long id) {
        return store.addGroupTrafficWeekly(id);
    }

    public final boolean addGroupTrafficMonthly(long id) {
        return store.addGroupTrafficMonthly(id);
    }

    public final boolean addGroupTrafficYearly(long limit) {
        return store.addGroupTrafficYearly(limit);
    }

    public final boolean addGroupTrafficDaily(int subject, long time) {
        return store.addGroupTrafficDaily(subject, time);
    }

    public final boolean addRoomTrafficDaily(ChatRoom2 itemId, long dayAndMs) {
        return store.addRoomTrafficDaily(itemId, dayAndMs);
    }

    public final boolean addRoomTrafficWeekly(ChatRoom2 itemId, long dayAndMs) {
        return store.addRoomTrafficWeekly(itemId, dayAndMs);
    }

    public final boolean addRoomTrafficMonthly(ChatRoom2 itemId, long dayAndMs) {
        return store.addRoomTrafficMonthly(itemId, dayAndMs);
    }

    public final boolean addRoomTrafficYearly(ChatRoom2 itemId, long dayAndMs) {
        return store.addRoomTrafficYearly(itemId, dayAndMs);
    }
}
