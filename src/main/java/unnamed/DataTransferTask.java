/*
 * Copies chat data from a source database into the configured one. start2 loads the server
 * configuration and opens a store for the given database type. It loads items and groups through
 * that store and starts each group. It then installs a fresh DataManager and the configured
 * storage, and writes each in-memory group's rooms, ban list, accounts, profiles and friend lists
 * through a ChatRouter. The profiles returned by importUserProfiles feed importFriendLists, which
 * logs in one session per profile to fetch that profile's friend list. The process exits with
 * status 1 after every run, whether it finished, failed or skipped.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import com.alsara.jchat.JChatServerConfig;

/**
 * The Data Transfer Task.
 */
public final class DataTransferTask extends ChatServer {

	/**
	 * Source database type. When it is null or empty, start2 does nothing but exit. Only "derby"
	 * and "hsqldb", matched case-insensitively, start a local database server before the export.
	 */
	private final String dbType;
	
	public DataTransferTask(String dbType) {
		super();
		this.dbType = dbType;
	}
	
	@Override
	public final void start2() {
		try {
			if (dbType!=null && dbType.length() > 0) {
				System.out.println("Data transfer is starting  ...");
				System.out.println("Preparing data export ...");
				JChatServerConfig.resolveLocalHost();
				JChatServerConfig.loadOrCreateServerUuid();
				JChatServerConfig.checkLicense();
				JChatServerConfig.loadServerConfig();
				JChatServerConfig.initAllowedHosts();
				JChatServerConfig.resolveLocalHost();
				if (dbType.equalsIgnoreCase("derby")) {
					// Derby is served locally on port 10702 and HSQLDB on port 9001; other types
					// start no local server here.
					startDatabaseServer(dbType, "127.0.0.1", 10702);
				} else if (dbType.equalsIgnoreCase("hsqldb")) {
					startDatabaseServer(dbType, "127.0.0.1", 9001);
				}
				prepareExport();
				DataManager exportManager = new DataManager();
				exportManager.addListener(new DefaultDataListener());
				AbstractConnectionPool settings = createDatabaseSettings(dbType, exportManager);
				DatabasePool store = DatabasePoolFactory.createPool(settings);
				store.initialize(false);
				exportManager.setDataStore(store);
				// The source settings and manager are published through JChatServerConfig before
				// initItems and initGroups run.
				JChatServerConfig.setDatabaseSettings(settings);
				JChatServerConfig.setDataManager(exportManager);
				System.out.println("Exporting data from " + dbType + " ...");
				initItems();
				initGroups();
				ChatGroup groups[] = ChatGroup.getAllGroups();
				// Each loaded group is started while the source store is still the current one.
				for (int i=0;i<groups.length;i++) {
					ChatGroup group = groups[i];
					JChatServerConfig.getSessionManager().startGroup(group);
				}
				System.out.println("Preparing data import ...");
				// A new DataManager plus initStorage switches to the target storage, while the
				// groups loaded during export stay in memory for importData.
				JChatServerConfig.setDataManager(new DataManager());
				JChatServerConfig.initStorage();
				// A target database server is started only when databaseEnabled is set, using the
				// configured mode, host and port.
				if (JChatServerConfig.databaseEnabled) {
					startDatabaseServer(JChatServerConfig.getDatabaseMode(), JChatServerConfig.databaseHost, JChatServerConfig.databasePort);
				}
				prepareImport();
				initServices();
				importData();
				System.out.println("Data transfer is completed!");
			}
		} catch (Exception ex) {
			// Any exception skips the remaining steps and is reported only on standard output.
			System.out.println("Data transfer error: " + ex);
		}
		// Exit status is 1 in every case, including a completed transfer and an empty dbType.
		System.exit(1);
	}
	
	/**
	 * For each in-memory group, registers it in the target registry if it is not there yet, then
	 * imports in a fixed order: rooms, ban list, accounts, profiles, friend lists.
	 */
	private void importData() {
		System.out.println("Importing data to " + JChatServerConfig.getDatabaseMode() + " ...");
		ChatGroup groups[] = ChatGroup.getAllGroups();
		for (int i=0;i<groups.length;i++) {
			ChatGroup group = groups[i];
			ChatRouter callback = new ChatRouter(group, JChatServerConfig.getListener());
			String ownerId = group.getOwnerId();
			String groupName = group.getGroupName();
			if (!JChatServerConfig.getRegistry().isGroupRegistered(ownerId, groupName, true)) {
				JChatServerConfig.getRegistry().registerGroup(group, true);
			}
			importRooms(group, callback);
			importBanList(group, callback);
			importUsers(group, callback);
			importFriendLists(group, callback, importUserProfiles(group, callback));
		}
	}
	
	private static void importRooms(ChatGroup group, ChatRouter callback) {	
		System.out.println("Room data import of " + group.getGroupName() + " group is starting ...");
		ChatRoom2[] roomList = group.getRooms();
		for (int i=0;i<roomList.length;i++) {
			ChatRoom2 room = roomList[i];
			// Rooms are upserted: when addRoom returns false, updateRoom overwrites the existing
			// record. The logged total is the room count of the group, not the number of new rows.
			if (!callback.addRoom(room)) {
				callback.updateRoom(room);
			}
		}
        System.out.println("Room data import of " + group.getGroupName() + " group is completed, totally imported " + roomList.length + " records!");
	}
	
	private static void importBanList(ChatGroup group, ChatRouter callback) {
		System.out.println("Banlist data import of " + group.getGroupName() + " group is starting ...");
		// The whole ban list goes in one call; getRecords is called again only for the logged
		// count.
		callback.updateBanList(group.getClientLink().getRecords());
		System.out.println("Banlist data import of " + group.getGroupName() + " group is completed, totally imported " + group.getClientLink().getRecords().length + " records!");
	}
	
	private static void importUsers(ChatGroup group, ChatRouter callback) {
		System.out.println("User account data import of " + group.getGroupName() + " group is starting ...");
		ArrayList<ContactInfo> userRecords = group.getServerLink().searchUserAccounts(null);

		Iterator<ContactInfo> iterUserRecords = userRecords.iterator();
		while (iterUserRecords.hasNext()) {
			ContactInfo c = (ContactInfo)iterUserRecords.next();
			// The new ClientState carries only the account title, stored as its extra value.
			ClientState state = new ClientState();
			state.setExtra(c.getTitle());
			// updateUser runs only when addUser returns false.
			if (!callback.addUser(c, state)) {
				callback.updateUser(c, state);
			}
		}
		System.out.println("User account data import of " + group.getGroupName() + " group is completed, totally imported " + userRecords.size() + " records!");
	}
	
	/**
	 * Applies the inverse of importUsers' mapping: each profile's extra value becomes the title of
	 * an otherwise empty ContactInfo passed to updateUser. Returns the loaded profiles for
	 * importFriendLists.
	 */
	private static ArrayList importUserProfiles(ChatGroup group, ChatRouter callback) {
		System.out.println("User profile data import of " + group.getGroupName() + " group is starting ...");
		ArrayList<ClientState> profileRecords = group.getServerLink().searchUserProfiles(null);
		Iterator<ClientState> iterProfileRecords = profileRecords.iterator();
		while (iterProfileRecords.hasNext()) {
			ClientState record = (ClientState)iterProfileRecords.next();
			ContactInfo contact = new ContactInfo();
			contact.setTitle(record.getExtra());
			callback.updateUser(contact, record);
		}
		System.out.println("User profile data import of " + group.getGroupName() + " group is completed, totally imported " + profileRecords.size() + " records!");
		return profileRecords;
	}
	
	private void importFriendLists(ChatGroup group, ChatRouter callback, ArrayList userProfiles) {
		// Runs only when cache2 is disabled and either the queue or the proxy is enabled;
		// importFriendList repeats the same check.
		if (group.getCache2().isEnabled() || (!group.getQueue().isEnabled() && !group.getProxy().isEnabled())) return;
			
		System.out.println("FriendList data import of " + group.getGroupName() + " group is starting ...");
		String sessionId = "";
		String userId = "";
		
		// normal user friend lists
		Iterator<ClientState> iterProfileRecords = userProfiles.iterator();
		while (iterProfileRecords.hasNext()) {
			ClientState record = (ClientState)iterProfileRecords.next();
			// Each login uses a temporary session whose session id and user id are the same random
			// UUID.
			sessionId = UUID.randomUUID().toString();
			userId = sessionId;
			Session2 user = new Session2(sessionId, userId, group);
			// The profile's extra value is passed as both arguments of login.
			user.login(record.getExtra(), record.getExtra());
			importFriendList(group, callback, user);
		}
		
		// administrative friendlists 
		AccountCredentials[] admins = group.getAdmins();
		// Admin accounts follow the profiles and log in with their stored username and password.
		for (int i=0;i<admins.length;i++) {
			AccountCredentials admin = admins[i];
			sessionId = UUID.randomUUID().toString();
			userId = sessionId;
			Session2 user = new Session2(sessionId,userId,group);
			user.login(admin.getUsername(), admin.getPassword());
			importFriendList(group, callback, user);
		}
		System.out.println("FriendList data import of " + group.getGroupName() + " group is completed!");
	}
	
	private void importFriendList(ChatGroup group, ChatRouter callback, Session2 caller) {
		if (group.getCache2().isEnabled() || (!group.getQueue().isEnabled() && !group.getProxy().isEnabled())) return;	
		// The result goes to FriendListCallback, which writes the caller's buddy list through the
		// given ChatRouter.
		FriendListCallback cb = new FriendListCallback(this, caller, caller.getName(), "", false, callback);
		group.getServerLink().getFriendList(caller.getName(), cb);
	}
	
}
