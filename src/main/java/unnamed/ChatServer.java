package unnamed;

import java.util.HashMap;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

/**
 * The chat server: reads the configuration, starts storage and the groups, opens the listeners and
 * starts the background threads.
 */
public class ChatServer {

	public static final Logger LOG = Logger.getLogger(ChatServer.class);

	/**
	 * Client command key (the element name of a message) to its ActionHandler.
	 */
	public static final HashMap handlers = new HashMap();

	private static final ActionHandler unknownService = new UnknownServiceHandler();

	private static final ConnectionHandlerBase commandRouter = new CommandRouter();

	private XmlSocketTransport engine;

	private XmlSocketTransport secondary;

	private DefaultHttpServer httpServer;

	public void start2() {
		JChatServerConfig.loadOrCreateServerUuid();
		JChatServerConfig.checkLicense();
		JChatServerConfig.loadServerConfig();
		prepareExport();
		JChatServerConfig.initStorage();
		prepareImport();
		initItems();
		initGroups();
		initServices();
		JChatServerConfig.announceServerUrl();
	}

	/**
	 * Logging and the message-log template, once the configuration is loaded.
	 */
	public void prepareExport() {
		JChatServerConfig.initLogging();
		JChatServerConfig.initTemplateEngine();
	}

	public void prepareImport() {
		JChatServerConfig.resolveLocalHost();
		JChatServerConfig.initAllowedHosts();
	}

	/**
	 * The session manager and handler that the licence level picks, and the shared services the
	 * groups use.
	 */
	public void initItems() {
		JChatServerConfig.appController = new ImInvitationExecutor();
		JChatServerConfig.serverStatus = new IpLocator();
		JChatServerConfig.initSessionManager();
		JChatServerConfig.initHandler();
	}

	public void initGroups() {
		FileUploadHandler.checkDataPath(JChatServerConfig.dataPath);
		JChatServerConfig.getSessionManager().start();
	}

	/**
	 * The command table, the server registry, the listeners and the background threads.
	 */
	public void initServices() {
		registerHandlers();
		HttpChatBridge.setMessageHandler(commandRouter);
		JChatServerConfig.getHandler().start();
		ConnectionTarget settings = JChatServerConfig.getServerSettings();
		try {
			engine = startTransport(settings.getBindHostRaw(), settings.getLocalPort());
			if (settings.isEnabled()) {
				secondary = startTransport(settings.getPublicHostRaw(), settings.getProxyPort());
			}
			if (settings.isRunning()) {
				httpServer = new DefaultHttpServer(settings.getServerHostRaw(), settings.getRemotePort(),
						JChatServerConfig.httpListenWorkers, JChatServerConfig.httpMessageHandleWorkers);
				httpServer.startServer();
				settings.markClosed(true);
				JChatServerConfig.fileServer = "http://" + settings.getServerHost() + ":" + settings.getRemotePort() + "/";
			}
		} catch (Exception e) {
			System.out.println("Start listener error: " + e);
			System.exit(1);
		}
		new LogTaskThread().start();
		new ChatTimeChecker().start();
		new MonitorUserThread().start();
		new ManagerConnectionTask().start();
		new HandlerQueueThread().start();
		new RobotMessageTask().start();
		RoomInfo entry = JChatServerConfig.getLicense().currentEntry();
		HandlerFactory2.create(entry).start();
		(entry.getPageSize() > 1 ? new RoomStatusHandler() : new RoomBroadcaster()).start();
		new Thread(new ServerMonitor(), "ServerMonitor").start();
		if (JChatServerConfig.rtmpEnabled) {
			startFlashMediaServer();
		}
	}

	private XmlSocketTransport startTransport(String host, int port) throws Exception {
		XmlSocketTransport transport = new XmlSocketTransport(host, port, JChatServerConfig.listenWorkers,
				JChatServerConfig.messageHandleWorkers);
		DefaultServerHandler handler = new DefaultServerHandler();
		ConnectionEventHandler2 events = new ConnectionEventHandler2();
		events.setNext(commandRouter);
		handler.setHandler(events);
		transport.setHandler(handler);
		transport.startServer();
		return transport;
	}

	public XmlSocketTransport getEngine() {
		return engine;
	}

	/**
	 * Starts the embedded database server of the given mode on host and port.
	 */
	public void startDatabaseServer(String mode, String host, int port) {
		DatabasePoolFactory.startDatabaseServer(mode, host, port);
	}

	public AbstractConnectionPool createDatabaseSettings(String type, DataManager manager) {
		return DatabasePoolFactory.createSettings(type);
	}

	public void startRobot() {
		new Thread(new ProcessRestarter(this, JChatServerConfig.javaHome + JChatServerConfig.fileSeparator + "bin"
				+ JChatServerConfig.fileSeparator + "java -cp " + JChatServerConfig.classPath + " RobotServer", 0))
				.start();
	}

	public void startFlashMediaServer() {
		new Thread(new ProcessRestarter(this, JChatServerConfig.javaHome + JChatServerConfig.fileSeparator + "bin"
				+ JChatServerConfig.fileSeparator + "java -Xms" + JChatServerConfig.minMemory + "m -Xmx"
				+ JChatServerConfig.maxMemory + "m -jar red5.jar " + JChatServerConfig.red5Application, 1)).start();
	}

	/**
	 * Hands each decoded message to the handler registered under its name.
	 */
	private static final class CommandRouter extends ConnectionHandlerBase {

		public void handle(ProtocolSession session, Object message) {
			ActionHandler handler = (ActionHandler) handlers.get(((Message2) message).getName());
			try {
				(handler == null ? unknownService : handler).handle(session, message);
			} catch (Exception e) {
				TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(LOG),
						"Handle message error: " + message + " -- " + e, 2));
			}
		}
	}

	private static void registerHandlers() {
		String[][] table = {
				{ "policy-file-request", "LogoutHandler" },
				{ "Init", "InitCommandHandler" },
				{ "Login", "LoginHandler" },
				{ "Logout", "ActionMessageHandler" },
				{ "Ping", "PingHandler" },
				{ "Enter", "EnterRoomHandler2" },
				{ "CRoom", "EnterRoomHandler" },
				{ "QuitRoom", "QuitRoomHandler" },
				{ "TalkMsg", "TalkHandler" },
				{ "Typing", "TypingMessageHandler" },
				{ "Announcement", "AnnouncementHandler" },
				{ "Broadcast", "BroadcastAction" },
				{ "ClosePrivateWindow", "ClosePrivateWindowHandler" },
				{ "UCST", "UserStatusHandler" },
				{ "Avatar", "AvatarChangeHandler" },
				{ "Move", "MoveMessageHandler" },
				{ "EUP", "ProfileHandler" },
				{ "RGST", "RegisterResponseHandler" },
				{ "EU", "UpdateUserHandler" },
				{ "suhk", "HashKeyHandler" },
				{ "PassAllMessage", "EnterRoomPasswordHandler" },
				{ "ClientLog", "ClientLogHandler" },
				{ "LI", "MessageLookupHandler" },
				{ "RequestRoomMusic", "RequestRoomMusicHandler" },
				{ "JoinRoom", "RoomJoinHandler" },
				{ "RoomList", "RemoveRoomHandler" },
				{ "InitSkinXml", "InitSkinXmlHandler" },
				{ "InitColorXml", "ColorXmlHandler" },
				{ "RQUGP", "GetUserInfoHandler" },
				{ "MailProxy", "ExtendedPacketHandler" },
				{ "AV", "AVActionHandler" },
				{ "AllowVideo", "AvActionHandler" },
				{ "RequestVideo", "RequestVideoHandler" },
				{ "QuitVideo", "QuitVideoHandler" },
				{ "RequestMyVideoList", "RequestMyVideoListHandler" },
				{ "AddBuddy", "AddBuddyHandler" },
				{ "RemoveBuddy", "FriendAddHandler" },
				{ "AddBuddyGroup", "GroupJoinHandler" },
				{ "RemoveBuddyGroup", "GroupJoinHandler2" },
				{ "ConnectionInfo", "ConnectionInfoHandler" },
				{ "FlashInit", "FlashInitMessageHandler" },
				{ "RequestProtocol", "RequestProtocolFilter" },
				{ "Kick", "KickUserHandler" },
				{ "Mute", "MuteHandler" },
				{ "UnmuteUser", "UnmuteHandler" },
				{ "B", "BanHandler" },
				{ "UB", "UnbanHandler" },
				{ "RBanL", "BanListHandler" },
				{ "DeleteUser", "DeleteUserHandler" },
				{ "RunCommand", "RunCommand" },
				{ "GroupLog", "GroupLogHandler" },
				{ "SearchMessageLog", "SearchMessageLogHandler" },
				{ "Traffic", "ChatTrafficHandler" },
				{ "AddRoom", "AddRoomHandler" },
				{ "ChangedRoom", "RoomEditHandler" },
				{ "DelRoom", "DeleteRoomHandler" },
				{ "EditRoom", "ChatRoomEditHandler" },
				{ "RoomMonitor", "RoomMonitorHandler" },
				{ "DelRoomMonitor", "RoomMonitorDeleter" },
				{ "AddAdmin", "AddAdminHandler" },
				{ "RemoveAdmin", "RemoveAdminHandler" },
				{ "ChangeAdminPwd", "ChangeAdminPwdHandler" },
				{ "RequestAdminList", "RequestAdminListHandler" },
				{ "RQUGPLST", "UserGroupListHandler" },
				{ "EUGPLST", "EditUserGroupListHandler" },
				{ "Param", "SystemParamHandler" },
				{ "SetFilterWords", "FilterWordsHandler" },
				{ "ChangeLanguage", "ChangeLanguageHandler" },
				{ "ESX", "EditSkinXmlHandler" },
				{ "ESCX", "EditColorXmlHandler" },
				{ "EditLogoSetting", "EditLogoHandler" },
				{ "EAD", "EditAdHandler" },
				{ "EditAV", "EditAudioVideoHandler" },
				{ "EditVAC", "EditAvatarChatHandler" },
				{ "EditWB", "EditWhiteBoardHandler" },
				{ "EditHW", "HandWritingEditHandler" },
				{ "EditIT", "EditImageTransferHandler" },
				{ "EditIA", "InvisibleAdminEditHandler" },
				{ "EditFMS", "FlashMediaServerEditHandler" },
				{ "EIMI", "InviteModuleHandler" },
				{ "IMI", "ImInvitationHandler" },
				{ "EditEC", "EditEventChatHandler" },
				{ "ELS", "EditLiveShowHandler" },
				{ "EIDBC", "EditIntegratedDatabaseHandler" },
				{ "RSG", "GroupRestartHandler" },
				{ "EditFT", "EditFileTransferHandler" },
				{ "EditMC", "EditModeratedChatHandler" },
				{ "EditCN", "ChangeNicknameHandler" },
				{ "EGM", "EditGameHandler" },
				{ "ECX", "EditClientXmlCommand" },
				{ "EditFL", "EditFriendListHandler" },
				{ "EditLH", "EditLiveHelpHandler" },
				{ "EditEM", "EditEncryptMessageHandler" },
				{ "SetAffiliate", "SetAffiliateHandler" },
				{ "IntegratedDatabase", "IntegratedDatabaseHandler" },
				{ "Command", "GroupCommandHandler" },
				{ "BI", "InitMessageHandler" },
				{ "LB", "LoginMessageHandler" },
				{ "LOB", "BotLogoutHandler2" },
				{ "AM", "BotMonitorAddHandler" },
				{ "DAM", "BotMonitorDeleteHandler" },
				{ "EAM", "BotMessageHandler2" },
				{ "BM", "BotMessageForwarder" },
				{ "BUL", "BotUserListHandler" },
				{ "BK", "BotRoomUpdateHandler" },
				{ "BB", "BotMessageHandler3" },
				{ "BUB", "UnbanMessageHandler" },
				{ "BH", "BotHelpHandler" },
				{ "BPI", "PersonalInfoBotHandler" },
				{ "ACB", "AddCrrcBotHandler" },
				{ "ECB", "EditCrrcBotCommand" },
				{ "RCBL", "BotListHandler" },
				{ "LCB", "BotLogoutHandler" },
				{ "ACRM", "CrrcRoomMonitorHandler" },
				{ "SRUM", "CommandDispatcher" },
				{ "SRU", "RoomUpdateHandler" },
				{ "SRB", "RoomSyncHandler" },
				{ "SP", "UnsTagAppender" },
				{ "SI", "SessionSyncHandler" },
		};
		for (String[] entry : table) {
			try {
				Class type = Class.forName("unnamed." + entry[1]);
				try {
					handlers.put(entry[0], type.getMethod("getInstance").invoke(null));
				} catch (NoSuchMethodException e) {
					handlers.put(entry[0], type.getDeclaredConstructor().newInstance());
				}
			} catch (Exception e) {
				LOG.error("register handler " + entry[1] + ": " + e);
			}
		}
	}
}
