package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.velocity.Template;

/**
 * Global data registry (JChatServerConfig.registry), the server-wide counterpart of a group's
 * ChatRouter: configuration files through the DatabaseConfigProvider (fcserver.xml and the
 * per-mode database settings), cluster and bot records through the ChatDao on the global pool
 * (set by DatabasePoolFactory.initStorage).
 */
public class DataContext extends NullChannelStore implements MessageTemplateSource {

	private DatabaseConfigProvider provider = new DatabaseConfigProvider();

	private ChatDao dao;

	public final void addProvider(DatabaseConfigProvider provider) {
		this.provider = provider;
	}

	public final DatabaseConfigProvider getProvider() {
		return provider;
	}

	public final ChatDao getDao() {
		return dao;
	}

	public final void setDao(ChatDao dao) {
		this.dao = dao;
	}

	// -- fcserver.xml and templates -----------------------------------

	public final Message2 load() {
		return provider.getGlobalConfig();
	}

	public final boolean save(Message2 config) {
		return provider.setGlobalConfig(config);
	}

	public final Template createMessageLogTemplate() {
		return DatabaseConfigProvider.createMessageLogTemplate();
	}

	// -- per-mode database settings files (etc/<mode>.xml) ---------------

	@Override
	public final Message2 getFirstChannel() {
		return provider.getFirstChannel();
	}

	@Override
	public final Message2 getSecondChannel() {
		return provider.getSecondChannel();
	}

	@Override
	public final Message2 getThirdChannel() {
		return provider.getThirdChannel();
	}

	@Override
	public final Message2 getFourthChannel() {
		return provider.getFourthChannel();
	}

	@Override
	public final Message2 getFifthChannel() {
		return provider.getFifthChannel();
	}

	@Override
	public final Message2 getSixthChannel() {
		return provider.getSixthChannel();
	}

	@Override
	public final boolean containsChannel(Message2 msg) {
		return provider.containsChannel(msg);
	}

	@Override
	public final boolean containsUser(Message2 msg) {
		return provider.containsUser(msg);
	}

	@Override
	public final boolean containsGuest(Message2 msg) {
		return provider.containsGuest(msg);
	}

	@Override
	public final boolean containsAdmin(Message2 msg) {
		return provider.containsAdmin(msg);
	}

	@Override
	public final boolean containsOwner(Message2 msg) {
		return provider.containsOwner(msg);
	}

	@Override
	public final boolean removeChannel(Message2 msg) {
		return provider.removeChannel(msg);
	}

	// The same files under the MessageTemplateSource names the settings classes use (pairs as in
	// DataFileManager): CommonDB, Mysql, ODBC, Oracle, DefaultDB (HSQLDB), Derby.

	public final Message2 getOfflineMessage() {
		return getFirstChannel();
	}

	public final boolean matchOffline(Message2 test) {
		return containsChannel(test);
	}

	public final Message2 getBroadcastMessage() {
		return getSecondChannel();
	}

	public final boolean matchRemove(Message2 test) {
		return containsGuest(test);
	}

	public final Message2 getRemoveMessage() {
		return getThirdChannel();
	}

	public final boolean matchKick(Message2 test) {
		return containsAdmin(test);
	}

	public final Message2 getKickMessage() {
		return getFourthChannel();
	}

	public final boolean matchSpeak(Message2 test) {
		return containsOwner(test);
	}

	public final Message2 getSpeakMessage() {
		return getFifthChannel();
	}

	public final boolean matchBroadcast(Message2 test) {
		return containsUser(test);
	}

	public final Message2 getInviteMessage() {
		return getSixthChannel();
	}

	public final boolean matchInvite(Message2 test) {
		return removeChannel(test);
	}

	// -- groups ----------------------------------------------------------

	public final ChatGroup getChatGroup(String groupName) {
		if (dao != null) {
			return dao.getChatGroup(groupName);
		}
		// Without a database the groups are the folders of etc/groups.
		for (Object g : DatabaseConfigProvider.listServerGroups()) {
			if (((ChatGroup) g).getGroupName().equals(groupName)) {
				return (ChatGroup) g;
			}
		}
		return null;
	}

	public final boolean isGroupRegistered(String ownerId, String groupName, boolean enabled) {
		return dao != null && dao.getChatGroup(groupName) != null;
	}

	public final boolean registerGroup(ChatGroup group, boolean enable) {
		return dao != null && dao.addGroup(group.getOwnerId(), group.getGroupName(), enable);
	}

	// -- cluster: server_info, group_online_users, rooms, login sessions --

	public final ConnectionTarget findSession(Object serverId) {
		return dao == null ? null : dao.getServerInfo(String.valueOf(serverId));
	}

	public final ConnectionTarget[] loadSessions() {
		return dao == null ? new ConnectionTarget[0] : dao.getServerInfoList();
	}

	public final void saveSessions(ConnectionTarget[] sessions) {
		if (dao != null) {
			dao.updateServerConnectionNumbers(sessions);
		}
	}

	public final int getSessionCount() {
		return dao == null ? 0 : dao.getActiveServerCount();
	}

	public final NameValuePair[] getTags() {
		return dao == null ? new NameValuePair[0] : dao.getIpDomains();
	}

	public final boolean updateState(int state, String serverId) {
		return dao != null && dao.updateServerStatus(state, serverId);
	}

	/** Moves the rooms held by server target to server source (empty: no server). */
	public final boolean replaceSession(String source, String target) {
		return dao != null && dao.resetRoomsServer(source, target);
	}

	public final boolean updateCounters(String serverId, int connections, int logins) {
		return dao != null && dao.updateServerOnlineUsers(serverId, connections, logins);
	}

	/** Drops the user login sessions recorded by a server. */
	public final boolean unregisterServer(Object serverId) {
		return dao != null && dao.deleteUserLoginSessions(String.valueOf(serverId));
	}

	/** Drops the admin chat mode sessions recorded by a server. */
	public final boolean releaseServer(Object serverId) {
		return dao != null && dao.deleteAdminChatModeSessions(String.valueOf(serverId));
	}

	// -- IM bots (crrc_bot) -----------------------------------------------

	public final boolean registerClient(ChatSession bot) {
		return dao != null && dao.addCrrcBot(bot);
	}

	public final boolean unregisterClient(String botId) {
		return dao != null && dao.deleteCrrcBot(botId);
	}

	public final boolean updateBot(String botId, String password, boolean enable) {
		return dao != null && dao.updateCrrcBot(botId, password, enable);
	}

	// -- their room monitors (crrc_monitor) -------------------------------

	public final boolean addMonitor(ChatRoom monitor) {
		return dao != null && dao.addCrrcMonitor(monitor);
	}

	/** Deletes the monitor's row (ChatDao.deleteMonitor). */
	@Override
	public final boolean deleteMonitor(ChatRoom monitor) {
		return dao != null && dao.deleteMonitor(monitor);
	}

	/** Stores the monitor's active and enable state (ChatDao.removeMember). */
	@Override
	public final boolean removeMember(ChatRoom monitor) {
		return dao != null && dao.removeMember(monitor);
	}

	@Override
	public final CopyOnWriteArrayList getChannelList() {
		return dao == null ? new CopyOnWriteArrayList() : dao.getChannelList();
	}

	@Override
	public final CopyOnWriteArrayList getChannelsFor(ChatSession bot) {
		return dao == null ? new CopyOnWriteArrayList() : dao.getChannelsFor(bot);
	}
}
