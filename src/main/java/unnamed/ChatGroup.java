/*
 * Holds the live state of one chat group and keeps every started group in a static registry keyed
 * by lower-cased name: register adds a group, getGroup, exists and getAllGroups read the registry,
 * and stop empties the group and removes it. Each instance keeps concurrent maps of rooms, member
 * sessions, sessions by id, pending users, admins, invites, pending outgoing messages and
 * cooldowns, plus name lists and many settings objects that it creates or is given. The
 * constructor builds one ChatRouter for the group and hands it to the stores, so room refresh,
 * group logging, login sessions and online counts all go through that router. Room lists, name
 * checks and invites combine the in-memory maps with router calls. A long tail of alias methods
 * maps configuration and module names onto the same fields.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.velocity.Template;

import com.alsara.core.util.SortablePair;
import com.alsara.core.util.SortablePairList;
import com.alsara.core.util.StringReplacer;
import com.alsara.core.util.WildcardMatcher;
import com.alsara.jchat.JChatServerConfig;

/**
 * Most collections here are ConcurrentHashMap or CopyOnWriteArrayList, so callers can iterate them
 * while other threads add or remove entries without a ConcurrentModificationException.
 */
public class ChatGroup
{
  /**
   * register, getGroup, exists and stop all lower-case the name, so registry lookups ignore case
   * and two names differing only in case share one slot.
   */
  private static ConcurrentHashMap groups = new ConcurrentHashMap();

  /**
   * Replaced by the constructor argument; it is the group's database id (getId returns it), goes
   * into every group log entry, and findGroupByName matches on it ignoring case.
   */
  private String ownerId = "1";
  private int state = 0;
  /**
   * setGuestLoginEnabled writes this flag and isGuestLoginEnabled reads it back.
   */
  private boolean enabled = true;

  /**
   * setUserRegisterEnabled writes this flag.
   */
  private boolean visible = true;

  /**
   * isValidName rejects names longer than maxNameLength; setMaxUserIdLength and setMaxPasswdLength
   * write these two limits.
   */
  private int maxNameLength = 32; private int maxPasswordLength = 32;

  /**
   * setMaxEmailLength writes this value; isValidLength does not read it and keeps its own limit of
   * 128.
   */
  private int maxMessageLength = 128;

  private int mode = 0;

  /**
   * Template for fillTemplate, set through setAuthUrl; its %username% and %password% placeholders
   * are filled with URL-encoded values.
   */
  private String banner = "";

  /**
   * Charset used by fillTemplate for URL-encoding, set through setAuthCharset; isValidName always
   * encodes with UTF-8 instead.
   */
  private String encoding = "UTF-8";
  /**
   * setSiteKey stores its value here.
   */
  private String description = "";
  /**
   * Never negative: setMaxUsers clamps, and setTalkInterval writes through it.
   */
  private int maxUsers = 1000;
  /**
   * setKickBanTimeout writes this value; when it is 0, tickRooms returns without touching any
   * room.
   */
  private int retryCount = 15;

  /**
   * setMaxConnection writes this value.
   */
  private int maxHistory = 10000;

  /**
   * setServerApiEnabled writes this flag.
   */
  private boolean locked = false;

  /**
   * setServerApiPassword stores its value here.
   */
  private String topic = "";

  /**
   * Registry key (lower-cased) and the folder name used in the default message-log path; also sent
   * in room update messages.
   */
  private String groupName = "";

  /**
   * Admin credentials keyed by upper-cased user name, so addAdmin, isAdmin, findAdmin and
   * removeAdmin all ignore case.
   */
  private final ConcurrentHashMap admins = new ConcurrentHashMap();
  /**
   * Sessions keyed by their owner, filled by addPending and read through pendingIterator.
   */
  private final ConcurrentHashMap pendingUsers = new ConcurrentHashMap();
  /**
   * Member sessions under caller-chosen keys; every lookup by name scans the values in map order,
   * so cost grows with the member count.
   */
  private final ConcurrentHashMap members = new ConcurrentHashMap();
  /**
   * A second session map under caller keys; hasSession tests its values, not its keys.
   */
  private final ConcurrentHashMap sessions = new ConcurrentHashMap();
  /**
   * Upper-cased reserved names; as a list it keeps duplicates, so blocking a name twice needs two
   * unblocks.
   */
  private final CopyOnWriteArrayList blockedNames = new CopyOnWriteArrayList();

  /**
   * Upper-cased names that isNameAvailable refuses when asked to; destroyRoom removes the room's
   * admins and speakers from it.
   */
  private final CopyOnWriteArrayList allowedNames = new CopyOnWriteArrayList();

  /**
   * Rooms keyed by room id; addRoom overwrites an existing entry with the same id.
   */
  private final ConcurrentHashMap rooms = new ConcurrentHashMap();

  /**
   * Kept within 0 to 50 by setLevel; setMaxCachedMessageEntry writes through it.
   */
  private int level = 5;
  /**
   * Guarded by idLock; nextId raises it and wraps it back to 0 past 999999999.
   */
  private long idCounter = 0L;
  /**
   * MessageSender objects keyed by their sequence, waiting for purgeExpired to deliver them.
   */
  private final ConcurrentHashMap pendingRequests = new ConcurrentHashMap();

  /**
   * Hosts allowed to use the server API, added by addServerApiHost; a plain ArrayList that stop
   * clears.
   */
  private final List tags = new ArrayList();
  /**
   * This class only hands the lock out through getMemberLock; callers decide what it guards.
   */
  private final Object memberLock = new Object();

  private String logoUrl = "";

  private String iconUrl = "";
  /**
   * Only getMaxRetries reads it; nothing in this class changes it from 10.
   */
  private int maxRetries = 10;
  /**
   * setMediaServerUri stores its value here.
   */
  private String subject = "";
  private boolean hidden = false;
  /**
   * setDownwardCompatible writes this flag.
   */
  private boolean autoStart = true;
  private boolean active = false;
  private final Object idLock = new Object();

  /**
   * Hosts allowed to query the data API, added through addDataQueryHost.
   */
  private final List ownerNames = new ArrayList();
  /**
   * Hosts allowed to push to the data API, added through addDataPushHost.
   */
  private final List bannedNames = new ArrayList();
  /**
   * dispatchNotifications uses it to tell every member that a room was removed.
   */
  public MessageBroadcaster broadcaster;
  public ActivityMonitor router;
  /**
   * This store and the four below are built on serverLink in the constructor and never replaced.
   */
  private final ClientConfig roomStore;
  private final SkinManager userStore;
  private final SkinColorConfig fileStore;
  private final LanguageManager requestQueue;
  private final ServerConfigLoader mailer;
  /**
   * Invites keyed by lower-cased name; isNameAvailable scans the values and compares description
   * and url instead of using the key.
   */
  private final ConcurrentHashMap invites = new ConcurrentHashMap();

  /**
   * LogPaths reads the message-log folders and format from this object.
   */
  private final AdSettings settings = new AdSettings();

  private final SessionPolicy dispatcher = new SessionPolicy();
  private final MessageLogSyncer menuBuilder;
  private final DataCleanupScheduler historyBuffer;
  /**
   * Duplicate-name-check flag, written by setDuplicateNameCheck.
   */
  private boolean running = false;
  /**
   * Read and written through getMaxLoadRoom and setMaxLoadRoom; buildRoomList keeps its own batch
   * size of 30 and does not read this.
   */
  private int maxLoadRoom = 30;
  /**
   * The group's time zone settings, also returned by getRegionSettings; stays null until
   * setRoomConfig is called.
   */
  private DateFormatter roomConfig;
  private AvatarChatSettings roomHandler;
  private CrossDomainPolicy commandSet;
  /**
   * Built first among the objects that need it, because the stores and loader built after it take
   * it as an argument.
   */
  private ChatRouter serverLink;
  /**
   * A SessionSyncTask initialized in the constructor; isNameAvailable refuses any name this object
   * reports as contained.
   */
  private DataAccess clientLink;
  /**
   * Null means use the server-wide licence; getDefaultPolicy checks for null on every call, so
   * clearing it later restores the server-wide licence.
   */
  private ZipTemplates defaultPolicy = null;

  private final Object callbackLock = new Object();

  /**
   * Built from the RoomInfo passed to the constructor.
   */
  private StoreHolder configLoader;
  private ClientState2 renderer;
  private Template template;
  /**
   * Null until setLogger; stop removes its appenders and sets it back to null, while log() never
   * uses it and writes through the router.
   */
  private Logger logger = null;

  /**
   * setModeratorSeeIp writes this flag.
   */
  private boolean paused = false;

  /**
   * This settings object and the ones below are created empty; the module-name alias methods near
   * the end of the class return them.
   */
  private FileTransferConfig chatStats = new FileTransferConfig();

  private TimeoutSettings permissions = new TimeoutSettings();

  private ServerContext throttle = new ServerContext();

  private EmptyRequestHandler userAccess = new EmptyRequestHandler();

  private ServerConfig2 userMapper = new ServerConfig2();

  private DisplaySettings sendQueue = new DisplaySettings();

  private RemoteConfig keyStore = new RemoteConfig();

  private DefaultTaskHandler pluginHost = new DefaultTaskHandler();

  private ChatRoomHandle fileSystem = new ChatRoomHandle();
  private DefaultRequestTask authService;
  private ReplyDescriptor queue;
  private StatsCollector statsCollector;
  private ServerConfig protocol;
  private RoomSettings eventBus;
  /**
   * The constructor assigns a LiveHelpSettings here; stop clears its handlers and listeners.
   */
  private ServerSettings matcher;
  /**
   * PendingRequest entries keyed by cooldownKey; startCooldown adds entries and expireCooldowns
   * removes old ones.
   */
  private ConcurrentHashMap cooldowns = new ConcurrentHashMap();

  private LocalConfig bindings;

  private DefaultFlagState contactBook;

  private Profile tasks;

  /**
   * Used by isValidName and applyTextFilter; stop clears and resets it.
   */
  private NameFilter textFilter;

  private ProxyConfig proxy;
  private UrlTemplateFormatter cache2;

  private final PermissionManager extras = new PermissionManager();

  private AbstractRoomOption roomOption;

  private final GroupDataContext dataContext = new GroupDataContext();

  private final LogPaths logPaths = new LogPaths();

  private final Formats formats = new Formats();

  private final ConfigFile configFile = new ConfigFile();

  /**
   * Passes this to several helpers before the constructor finishes, so those helpers see any field
   * assigned after them as still unset. The group is not registered here; register must be called
   * separately.
   */
  public ChatGroup(RoomInfo roomInfo, String ownerId, String groupName)
  {
    this.authService = new DefaultRequestTask();
    this.queue = new ReplyDescriptor();
    this.statsCollector = new StatsCollector();
    this.protocol = new ServerConfig();
    this.eventBus = new RoomSettings();
    // matcher is declared as ServerSettings but holds a LiveHelpSettings, which getLiveHelp
    // returns.
    this.matcher = new LiveHelpSettings();

    this.bindings = new LocalConfig();
    this.contactBook = new DefaultFlagState();
    this.tasks = new Profile();
    this.textFilter = new NameFilter();
    this.proxy = new ProxyConfig();
    this.cache2 = new UrlTemplateFormatter();
    this.ownerId = ownerId;
    this.groupName = groupName;
    // The router must exist before the stores and SessionSyncTask below, because they receive it
    // or read it through this group.
    this.serverLink = new ChatRouter(this, JChatServerConfig.getListener());
    this.mailer = new ServerConfigLoader(this.serverLink);
    this.roomStore = new ClientConfig(this.serverLink);
    this.userStore = new SkinManager(this.serverLink);
    this.fileStore = new SkinColorConfig(this.serverLink);
    this.requestQueue = new LanguageManager(this.serverLink);
    this.broadcaster = new MessageBroadcaster(this);
    this.router = new ActivityMonitor(this);
    this.commandSet = new CrossDomainPolicy();

    // init runs at once, so the session data is ready before any name check calls
    // clientLink.contains.
    this.clientLink = new SessionSyncTask(this);
    this.clientLink.init();
    this.configLoader = new StoreHolder(roomInfo);
    this.roomHandler = new AvatarChatSettings(this);
    this.menuBuilder = new MessageLogSyncer(this);
    this.historyBuffer = new DataCleanupScheduler(this);
    String userInfoPath = JChatServerConfig.dataPath + JChatServerConfig.fileSeparator + groupName + JChatServerConfig.fileSeparator + "userinfo";
  }

  /**
   * Java's && binds tighter than ||, so for modeMysql the room is hidden when its handler is
   * enabled and its status is 2, or whenever its status is 3. modeOdbc clients are not shown rooms
   * whose handler is disabled or whose status is 1 or 3. A status-3 room can only be shown to a
   * modeUrl client. A null room is never shown.
   */
  protected static boolean isVisibleTo(ChatRoom2 room, int clientMode)
  {
    boolean result;

    if (room == null)
      result = false;
    else if ((clientMode == JChatServerConfig.modeOdbc) && (!room.getVacrHandler().isEnabled()))
      result = false;
    else if ((clientMode == JChatServerConfig.modeOdbc) && ((room.getStatus() == 1) || (room.getStatus() == 3)))
      result = false;
    else if ((clientMode == JChatServerConfig.modeMysql) && ((room.getVacrHandler().isEnabled()) && (room.getStatus() == 2) || (room.getStatus() == 3)))
      result = false;
    else if ((clientMode != JChatServerConfig.modeUrl) && (room.getStatus() == 3))
      result = false;
    else
      result = true;
    return result;
  }

  public final void setDescription(String description)
  {
    this.description = description;
  }

  public final String getDescription() {
    return this.description;
  }
  public final void setHidden(boolean hidden) {
    this.hidden = hidden;
  }
  public final boolean isHidden() { return this.hidden; }

  public final void setLocked(boolean locked) {
    this.locked = locked;
  }
  public final boolean isLocked() {
    return this.locked;
  }

  public final void setTopic(String topic) {
    this.topic = topic;
  }
  public final String getTopic() {
    return this.topic;
  }

  public final void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }

  public final int getRetryCount()
  {
    return this.retryCount;
  }

  /**
   * Negative input is stored as 0: setMaxUsers(-5) leaves maxUsers at 0.
   */
  public final void setMaxUsers(int maxUsers) {
    if (maxUsers < 0)
      maxUsers = 0;
    this.maxUsers = maxUsers;
  }

  public final int getMaxUsers() {
    return this.maxUsers;
  }
  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public final void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  public final void setMaxNameLength(int maxNameLength)
  {
    this.maxNameLength = maxNameLength;
  }

  public final void setMaxPasswordLength(int maxPasswordLength)
  {
    this.maxPasswordLength = maxPasswordLength;
  }

  public final void setMaxMessageLength(int maxMessageLength)
  {
    this.maxMessageLength = maxMessageLength;
  }

  public final void setBanner(String banner)
  {
    this.banner = banner;
  }

  public final void setMode(int mode)
  {
    this.mode = mode;
  }

  public final void setMaxHistory(int maxHistory)
  {
    this.maxHistory = maxHistory;
  }

  /**
   * Always returns 0, whatever setMode stored.
   */
  public final int getDefaultMode()
  {
    return 0;
  }

  public final boolean isEnabled()
  {
    return this.enabled;
  }

  public final boolean isVisible()
  {
    return this.visible;
  }

  public final int getMaxNameLength()
  {
    return this.maxNameLength;
  }

  public final int getMaxPasswordLength()
  {
    return this.maxPasswordLength;
  }

  public final int getMaxMessageLength()
  {
    return this.maxMessageLength;
  }

  public final String getBanner()
  {
    return this.banner;
  }

  public final int getMode()
  {
    return this.mode;
  }

  public final int getMaxHistory()
  {
    return this.maxHistory;
  }

  /**
   * The first registration of a name wins; adding the same name again, in any case, only writes a
   * group log line.
   */
  public final void addAdmin(AccountCredentials admin)
  {
    String userName = admin.getUsername().toUpperCase();
    if (!this.admins.containsKey(userName))
      this.admins.put(userName, admin);
    else
      log("Group " + this.groupName + " add admin user failed : " + userName + " is already admin user");
  }

  /**
   * Returns a snapshot array, so later changes to the admin map do not affect it.
   */
  public final AccountCredentials[] getAdmins()
  {
    return (AccountCredentials[])this.admins.values().toArray(new AccountCredentials[0]);
  }

  public final void removeAdmin(String userName)
  {
    this.admins.remove(userName.toUpperCase());
  }

  /**
   * Counts connected members whose session reports admin, not the entries in the admins map, so an
   * admin who is offline is not counted.
   */
  public final int countAdmins()
  {
    int count = 0;
    Iterator iterator = memberIterator();
    while (iterator.hasNext()) {
      Session2 member;
      if ((member = (Session2)iterator.next()).isAdmin())
        count++;
    }
    return count;
  }

  public final boolean isAdmin(String userName)
  {
    return this.admins.containsKey(userName.toUpperCase());
  }

  public final AccountCredentials findAdmin(String userName)
  {
    return (AccountCredentials)this.admins.get(userName.toUpperCase());
  }

  public final void clearAdmins()
  {
    this.admins.clear();
  }

  public final int countMembers()
  {
    return this.members.size();
  }

  /**
   * Compares client names exactly, case-sensitively, unlike the name lookups below, which ignore
   * case.
   */
  public final boolean hasMember(String clientName)
  {
    boolean found = false;
    Iterator iterator = memberIterator();
    while (iterator.hasNext()) {
      if (clientName.equals(((Session2)iterator.next()).getClientName())) {
        found = true;
        break;
      }
    }
    return found;
  }

  public final Iterator memberIterator()
  {
    return this.members.values().iterator();
  }

  /**
   * A room with the same id is replaced without notice.
   */
  public final void addRoom(String roomId, ChatRoom2 room)
  {
    this.rooms.put(roomId, room);
  }

  public final ChatRoom2 removeRoom(String roomId)
  {
    return (ChatRoom2)this.rooms.remove(roomId);
  }

  public final ChatRoom2[] getRooms()
  {
    return (ChatRoom2[])this.rooms.values().toArray(new ChatRoom2[0]);
  }

  public final int countRooms()
  {
    return this.rooms.size();
  }

  /**
   * Returns the first visible rooms at once and queues the rest as InitRoomList messages for the
   * given session. index counts every room the first loop steps over, hidden or not. Example with
   * 70 visible rooms: 29 go into RoomList, the 30th reaches index 30 and is stepped back, leaving
   * 41 rooms that make ceil(41/30)=2 batches of 30 and 11. With 10 rooms the loop ends at index 10
   * and no batch is queued. filter must not be null.
   */
  public Message2 buildRoomList(int clientMode, String filter, String extra, ProtocolSession session)
  {
    ChatRoom2[] allRooms = getRooms();
    SortablePairList sorted = new SortablePairList();
    for (ChatRoom2 room : allRooms) {
      String roomId = room.getRoomId();
      // An empty filter takes every room; otherwise the room id must match the wildcard pattern.
      if ((filter.equals("")) || (WildcardMatcher.matches(filter, roomId))) {
        Long sequence = new Long(room.getSequence());
        sorted.add(new SortablePair(sequence, room));
      }
    }

    Collections.sort(sorted);
    Message2 roomList = new Message2("RoomList");
    int size = sorted.size();

    int index = 0;
    for (int i = 0; i < size; i++)
    {
      SortablePair pair = (SortablePair)sorted.get(i);
      index++;
      ChatRoom2 room = (ChatRoom2)pair.getValue();

      if (isVisibleTo(room, clientMode))
      {
        if (index >= 30) {
          // leave this room for the batches below
          index--;
          break;
        }
        roomList.addChild(room.buildRoomElement("room", clientMode));
      }
    }

    // the remaining rooms are queued in batches of 30
    int batches = (int)Math.ceil((double)(size - index) / 30);

    // Every batch sender gets this same timestamp.
    long now = System.currentTimeMillis();

    for (int batch = 0; batch < batches; batch++) {
      Message2 initList = new Message2("InitRoomList");
      // Hidden rooms inside a batch still use up one of its 30 slots, so a batch can carry fewer
      // than 30 rooms.
      for (int m = 0; (m < 30) && (index < size); m++)
      {
        SortablePair pair = (SortablePair)sorted.get(index);
        index++;
        ChatRoom2 room = (ChatRoom2)pair.getValue();

        if (isVisibleTo(room, clientMode))
        {
          initList.addChild(room.buildRoomElement("room", clientMode));
        }
      }

      // Each batch gets its own id from nextId; purgeExpired later calls send on it and drops it
      // once that returns true.
      addPendingRequest(new MessageSender(null, "", nextId(), initList, now, session));
    }

    return roomList;
  }

  public final String getGroupName()
  {
    return this.groupName;
  }

  /**
   * Uses a fixed limit of 128 characters: 128 passes, 129 fails. A null text throws.
   */
  public static boolean isValidLength(String text)
  {
    if (text.length() > 128)
      return false;
    return true;
  }

  public final ChatRoom2 getRoom(String roomId)
  {
    return (ChatRoom2)this.rooms.get(roomId);
  }

  /**
   * Upper-cases both sides to ignore case and returns the first match in the snapshot's order,
   * which follows the map and is not fixed.
   */
  public final ChatRoom2 findRoomByName(String name)
  {
    ChatRoom2 found = null;
    String upperName = name.toUpperCase();
    ChatRoom2[] allRooms = getRooms();
    for (int i = 0; i < allRooms.length; i++) {
      ChatRoom2 room;
      if (upperName.equals((room = allRooms[i]).getName().toUpperCase())) {
        found = room;
        break;
      }
    }
    return found;
  }

  /**
   * With more than one licensed server, only rooms whose access target has this server's id are
   * released: recording off, empty target, join time 0, user count 0, and a room-update event is
   * passed to the server handler. With one server, every room is claimed for this server with join
   * time now, and its stored online-user list is cleared. Then the router's room load state is
   * written to match.
   */
  public final void refreshRooms()
  {
    long now = System.currentTimeMillis();
    for (ChatRoom2 room : (Collection<ChatRoom2>)this.serverLink.getRooms().values()) {
      // The licence is read again for each room, so a licence change during the loop affects the
      // rooms that follow.
      if (getDefaultPolicy().currentEntry().getServerCount() > 1) {
        if (room.getAccessRules().getId().equalsIgnoreCase(JChatServerConfig.getServerSettings().getId())) {
          room.setRecording(false);
          room.setAccessRules(new ConnectionTarget(""));
          room.setJoinTime(0L);
          room.setUserCounter(0);
          Message2 update = CommandDispatcher.buildRoomUpdate(this.groupName, RoomEditHandler.buildChangeEvent(room));
          JChatServerConfig.getHandler().onEvent(update);
        }
      } else {
        room.setRecording(true);
        room.setAccessRules(JChatServerConfig.getServerSettings());
        room.setJoinTime(now);
        room.setUserCounter(0);
        this.serverLink.writeRoomOnlineUsers(room.getRoomId(), "");
      }
      // Every room from the router is put into the map under its id in both branches, replacing an
      // older object with that id.
      addRoom(room.getRoomId(), room);
    }

    // With several servers, the load state is cleared and tagged with this server's id; with one
    // server, it records this server as loaded at now.
    if (getDefaultPolicy().currentEntry().getServerCount() > 1)
      this.serverLink.updateRoomLoadState("", 0, 0L, false, "", true, null, JChatServerConfig.getServerSettings().getId());
    else
      this.serverLink.updateRoomLoadState(JChatServerConfig.getServerSettings().getId(), 0, now, true, "", false, null, null);
  }

  /**
   * addGroupOnlineUsers runs only when updateGroupOnlineUsers returns false.
   */
  public final boolean checkPermission(int first, int second)
  {
    boolean allowed;
    if (!(allowed = this.serverLink.updateGroupOnlineUsers(first, second)))
      allowed = this.serverLink.addGroupOnlineUsers(first, second);
    return allowed;
  }

  public final boolean checkPermissionLevel(int first, int second, int third)
  {
    return this.serverLink.writeGroupOnlineStats(first, second, third);
  }

  /**
   * Skips modeUrl members and matches name or nickname ignoring case; the first hit in map order
   * wins.
   */
  public final Session2 findMemberByName(String name)
  {
    Session2 found = null;
    Iterator iterator = memberIterator();
    while (iterator.hasNext()) {
      Session2 member;
      if (((member = (Session2)iterator.next()).getChatMode() != JChatServerConfig.modeUrl) && ((member.getName().equalsIgnoreCase(name)) || (member.getNickname().equalsIgnoreCase(name))))
      {
        found = member;
        break;
      }
    }
    return found;
  }

  /**
   * Mirrors findMemberByName but only looks at modeUrl members.
   */
  public final Session2 findOwnerByName(String name)
  {
    Session2 found = null;
    Iterator iterator = memberIterator();
    while (iterator.hasNext()) {
      Session2 member;
      if (((member = (Session2)iterator.next()).getChatMode() == JChatServerConfig.modeUrl) && ((member.getName().equalsIgnoreCase(name)) || (member.getNickname().equalsIgnoreCase(name))))
      {
        found = member;
        break;
      }
    }
    return found;
  }

  /**
   * A local session gets the message directly. Without one, item must not be null: its mime type
   * picks the connection and its description addresses the wrapped room update.
   */
  public final void dispatchMessage(Message2 message, Session2 session, MediaItem item)
  {
    if (session != null)
      session.getMessageListener().send(message);
    else {
      // getSession is looked up by the item's mime type, the same key removeInvitesFor filters on.
      ConnectionTarget connection = JChatServerConfig.getHandler().getSession(item.getMimeType());
      Message2 update = RoomUpdateHandler.buildRoomUpdate(this.groupName, item.getDescription(), message);
      JChatServerConfig.getHandler().accept(connection, update);
    }
  }

  public final int countOnlineMembers() {
    int count = 0;
    Iterator iterator = memberIterator();

    while (iterator.hasNext()) {
      Session2 member;
      if (((member = (Session2)iterator.next()) != null) && (member.isLoggedIn()))
        count++;
    }
    return count;
  }

  /**
   * Returns null and sends nothing when no room has that id; otherwise the removed room after all
   * cleanup.
   */
  public final ChatRoom2 destroyRoom(String roomId)
  {
    ChatRoom2 room;
    if ((room = removeRoom(roomId)) != null) {
      dispatchNotifications(room, roomId);
    }
    return room;
  }

  /**
   * Order: drop the room's admins and speakers from the allowed names, clear every file-handler
   * entry, shut the room down, delete it and its online users from the store, then broadcast
   * RemoveRoom with its id.
   */
  private void dispatchNotifications(ChatRoom2 room, String roomId)
  {
    Iterator iterator;
    for (iterator = room.getAdminIterator(); iterator.hasNext(); ) {
      disallowName((String)iterator.next());
    }
    for (iterator = room.getSpeakerIterator(); iterator.hasNext(); ) {
      disallowName((String)iterator.next());
    }
    ChannelListener listener = room.getFileHandler();

    // The entries are copied to an array before the loop, so update calls made inside it do not
    // change what is iterated.
    ChatRoom[] entries = listener.getItems();

    for (int j = 0; j < entries.length; j++)
    {
      ChatRoom entry = entries[j];
      listener.update(null, entry.getOwner(), entry.getLowerName(), false);
    }

    room.shutdown();
    this.serverLink.deleteRoom(roomId);
    this.serverLink.deleteRoomOnlineUsers(roomId);
    Message2 message = new Message2("RemoveRoom");
    message.addParam("id", roomId);
    this.broadcaster.sendToAll(message, true);
  }

  /**
   * Returns early when retryCount is 0; otherwise resets each room's flood window over a snapshot
   * of the rooms.
   */
  public final void tickRooms() {
    if (this.retryCount == 0) {
      return;
    }
    ChatRoom2[] allRooms = getRooms();
    for (int i = 0; i < allRooms.length; i++)
      allRooms[i].resetFloodWindow();
  }

  /**
   * Calls unmuteExpired on each room in a snapshot; rooms added during the loop wait for the next
   * call.
   */
  public final void flushRooms()
  {
    ChatRoom2[] allRooms = getRooms();
    for (int i = 0; i < allRooms.length; i++)
      allRooms[i].unmuteExpired();
  }

  /**
   * Disconnects every member and shuts every room down before any map is cleared, so those steps
   * still see the members and rooms. After clearing, the group is removed from the registry, and
   * the final log line still goes through the router.
   */
  public final void stop()
  {
    Iterator memberIterator = memberIterator();
    Session2 member;
    while (memberIterator.hasNext())
      ClientModes.onDisconnect((member = (Session2)memberIterator.next()).getMessageListener());

    ChatRoom2[] allRooms = getRooms();
    for (int i = 0; i < allRooms.length; i++)
      allRooms[i].shutdown();

    // Both return values are ignored; only the calls themselves are made.
    this.serverLink.isReady();
    this.serverLink.isAllowed();

    // The filter is cleared and reset before the maps, and the cooldowns are the last map emptied.
    this.textFilter.clear();
    this.textFilter.reset();
    this.members.clear();
    this.sessions.clear();
    this.invites.clear();
    this.pendingUsers.clear();
    this.admins.clear();
    this.blockedNames.clear();
    this.allowedNames.clear();
    this.pendingRequests.clear();
    this.tags.clear();
    this.bannedNames.clear();
    this.ownerNames.clear();
    this.rooms.clear();
    this.matcher.clearHandlers();
    this.matcher.clearListeners();
    this.cooldowns.clear();

    if (this.logger != null) {
      this.logger.removeAllAppenders();
      this.logger = null;
    }

    // Uses the lower-cased name, matching the key register stored.
    groups.remove(this.groupName.toLowerCase());

    log("Stop group: " + this.groupName);
  }

  /**
   * Replaces any group already under the same lower-cased name; the start line is logged through
   * the new group's router.
   */
  public static void register(String name, ChatGroup group)
  {
    groups.put(name.toLowerCase(), group);
    group.log("Start chat group: " + name);
  }

  public static ChatGroup getGroup(String name)
  {
    return (ChatGroup)groups.get(name.toLowerCase());
  }

  /**
   * Matches ownerId ignoring case over a snapshot of all groups and returns the first hit, or
   * null.
   */
  public static ChatGroup findGroupByName(String ownerId)
  {
    ChatGroup found = null;
    ChatGroup[] allGroups = getAllGroups();
    for (int i = 0; i < allGroups.length; i++) {
      ChatGroup group = allGroups[i];
      if (group.ownerId.equalsIgnoreCase(ownerId)) {
        found = group;
        break;
      }
    }
    return found;
  }

  /**
   * The same case-insensitive test that isGroupStarted exposes.
   */
  public static boolean exists(String name)
  {
    return groups.containsKey(name.toLowerCase());
  }

  public static ChatGroup[] getAllGroups()
  {
    return (ChatGroup[])groups.values().toArray(new ChatGroup[0]);
  }

  /**
   * Clamps to 0..50: setLevel(75) stores 50 and setLevel(-3) stores 0.
   */
  public final void setLevel(int level)
  {
    if (level > 50)
      level = 50;
    if (level < 0)
      level = 0;
    this.level = level;
  }

  public final int getLevel()
  {
    return this.level;
  }

  public final void addPendingRequest(MessageSender sender)
  {
    this.pendingRequests.put(sender.getSequence(), sender);
  }

  /**
   * The lock makes the increment and the read one step, so two threads never get the same value
   * within a cycle.
   */
  public final Long nextId()
  {
    synchronized (this.idLock)
    {
      this.idCounter += 1L;
      // After 999999999 the counter resets: that call returns 0 and the next returns 1.
      if (this.idCounter > 999999999L) {
        this.idCounter = 0L;
      }
      return new Long(this.idCounter);
    }
  }

  /**
   * Works on a snapshot, so senders added during the loop wait for the next call. Returns at once
   * when nothing is pending.
   */
  public final void purgeExpired()
  {
    long now = System.currentTimeMillis();
    if (this.pendingRequests.isEmpty())
      return;
    MessageSender[] senders = (MessageSender[])this.pendingRequests.values().toArray(new MessageSender[0]);
    for (int i = 0; i < senders.length; i++) {
      MessageSender sender = senders[i];
      // A sender whose send(now) returns true is removed by its sequence; false keeps it for a
      // later pass.
      if (sender.send(now))
        this.pendingRequests.remove(sender.getSequence());
    }
  }

  /**
   * Each entry carries ownerId, groupName and the current time, and the router stores it; the
   * logger field is not used here.
   */
  public final void log(String message)
  {
    long now = System.currentTimeMillis();
    GroupLogEntry entry = new GroupLogEntry(this.ownerId, this.groupName, now, message);
    this.serverLink.addGroupLog(entry);
  }

  public final void setEncoding(String encoding)
  {
    this.encoding = encoding;
  }

  public final String getEncoding() {
    return this.encoding;
  }

  public final boolean isPaused()
  {
    return this.paused;
  }

  public final void setPaused(boolean paused)
  {
    this.paused = paused;
  }

  /**
   * A new Random seeded with the current millisecond means two calls in the same millisecond
   * return the same name.
   */
  public static String generateName(String prefix)
  {
    Random random = new Random(System.currentTimeMillis());
    // nextLong % 10000 lies in -9999..9999, so abs gives 0..9999 without padding: prefix "guest"
    // can give "guest7" or "guest9999".
    long suffix = Math.abs(random.nextLong() % 10000L);

    String name = prefix + suffix;
    return name;
  }

  /**
   * Rejects, in order: reserved names, allowed names when checkAllowedNames is set, admin names,
   * names clientLink already holds, names of non-modeUrl members, and names equal to any invite's
   * description or url. The first three compare upper-cased, and the invite test uses
   * equalsIgnoreCase.
   */
  public final boolean isNameAvailable(String name, boolean checkAllowedNames)
  {
    if (isBlocked(name))
      return false;
    if ((checkAllowedNames) && (this.allowedNames.contains(name.toUpperCase())))
      return false;
    if (isAdmin(name))
      return false;
    // The name is wrapped in a NumericRange with null bounds and tested against clientLink.
    if (this.clientLink.contains(new NumericRange(name, null, null)))
      return false;
    // Members are checked before invites; a matching member returns false without scanning the
    // invites.
    if (findMemberByName(name) == null) {
      MediaItem found = null;
      for (Iterator iterator = this.invites.values().iterator(); iterator.hasNext(); )
      {
        MediaItem invite;
        if (((invite = (MediaItem)iterator.next()).getDescription().equalsIgnoreCase(name)) || (invite.getUrl().equalsIgnoreCase(name)))
        {
          found = invite;
          break;
        }
      }

      if (found != null) {
        return false;
      }
      return true;
    }
    return false;
  }

  public final void addTag(String tag) {
    this.tags.add(tag);
  }
  public final String[] getTags() {
    return (String[])this.tags.toArray(new String[0]);
  }

  /**
   * Overwrites a session already under the same key.
   */
  public final void addSession(Object key, Session2 session) { this.members.put(key, session); }

  public final Session2 removeSession(Object key)
  {
    return (Session2)this.members.remove(key);
  }
  public final void removePending(Object key) {
    this.pendingUsers.remove(key);
  }
  /**
   * Keyed by the session's owner, so a second pending session of the same owner replaces the
   * first.
   */
  public final void addPending(Session2 session) { this.pendingUsers.put(session.getOwner(), session); }

  public final Object getMemberLock()
  {
    return this.memberLock;
  }

  public final String getLogoUrl()
  {
    return this.logoUrl;
  }
  public final void setLogoUrl(String logoUrl) {
    this.logoUrl = logoUrl;
  }

  public final Iterator pendingIterator()
  {
    return this.pendingUsers.values().iterator();
  }

  public final int getMaxRetries()
  {
    return this.maxRetries;
  }

  public final String getSubject()
  {
    return this.subject;
  }
  public final void setSubject(String subject) {
    this.subject = subject;
  }

  public final String getIconUrl()
  {
    return this.iconUrl;
  }
  public final void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  /**
   * Rejects null, empty, longer than maxNameLength, whitespace-only, any name containing "..", a
   * name the filter changes when applyFilter is set and the filter is enabled, and the encoded
   * form checked below. "a.b" passes the dot check, "a..b" fails it.
   */
  public final boolean isValidName(String name, boolean applyFilter)
  {
    if (name == null)
      return false;
    try {
      if (name.length() == 0)
        return false;
      if (name.length() > this.maxNameLength) {
        return false;
      }
      if (name.trim().length() == 0)
        return false;
      if (name.indexOf("..") >= 0)
        return false;
      // The comparison ignores case, so a filter that only changes letter case does not reject the
      // name.
      if ((applyFilter) && (this.textFilter.isEnabled()) && (!applyTextFilter(name).equalsIgnoreCase(name)))
        return false;
      // Always encoded as UTF-8, whatever the group's encoding is set to.
      String encoded = URLEncoder.encode(name, "UTF-8");
      // reject non-breaking spaces
      if (encoded.indexOf("%C2%A0") >= 0) {
        return false;
      }
      return true;
    } catch (UnsupportedEncodingException e) {
    }
    return false;
  }

  /**
   * Each pattern runs on the previous pattern's output and all matches are replaced; once the
   * whole text equals the replacement, later patterns are skipped.
   */
  public final String applyTextFilter(String text)
  {
    String replacement = this.textFilter.getReplacement();
    String result = text;
    try {
      Pattern pattern;
      for (Iterator patterns = this.textFilter.patternIterator(); patterns.hasNext(); ) {
        // stop once the whole text has been replaced
        if ((result = (pattern = (Pattern)patterns.next()).matcher(result).replaceAll(replacement)).equals(replacement))
          break;
      }
    } catch (Exception e) {
      // Any exception, such as an invalid group reference in the replacement string, gives back
      // the original text unfiltered.
      result = text;
    }

    return result;
  }

  public final DateFormatter getRoomConfig() {
    return this.roomConfig;
  }
  public final void setRoomConfig(DateFormatter roomConfig) {
    this.roomConfig = roomConfig;
  }

  public final AvatarChatSettings getRoomHandler()
  {
    return this.roomHandler;
  }
  public final void setRoomHandler(AvatarChatSettings roomHandler) {
    this.roomHandler = roomHandler;
  }

  public final CrossDomainPolicy getCommandSet()
  {
    return this.commandSet;
  }
  public final void setCommandSet(CrossDomainPolicy commandSet) {
    this.commandSet = commandSet;
  }

  public final boolean isActive()
  {
    return this.active;
  }
  public final void setActive(boolean active) {
    this.active = active;
  }

  public final ChatRouter getServerLink() {
    return this.serverLink;
  }

  public final DataAccess getClientLink()
  {
    return this.clientLink;
  }

  /**
   * Falls back to the server-wide licence on every call while defaultPolicy is null.
   */
  public final ZipTemplates getDefaultPolicy() {
    if (this.defaultPolicy == null) {
      return JChatServerConfig.getLicense();
    }
    return this.defaultPolicy;
  }
  public final void setDefaultPolicy(ZipTemplates defaultPolicy) {
    this.defaultPolicy = defaultPolicy;
  }

  public final Object getCallbackLock()
  {
    return this.callbackLock;
  }

  public final boolean isAutoStart()
  {
    return this.autoStart;
  }
  public final void setAutoStart(boolean autoStart) {
    this.autoStart = autoStart;
  }

  public final StoreHolder getConfigLoader()
  {
    return this.configLoader;
  }

  public final void addOwnerName(String name)
  {
    this.ownerNames.add(name);
  }

  public final String[] getOwnerNames()
  {
    return (String[])this.ownerNames.toArray(new String[0]);
  }

  public final void addBannedName(String name)
  {
    this.bannedNames.add(name);
  }

  public final String[] getBannedNames() {
    return (String[])this.bannedNames.toArray(new String[0]);
  }

  public final FileTransferConfig getChatStats() {
    return this.chatStats;
  }
  public final void setChatStats(FileTransferConfig chatStats) {
    this.chatStats = chatStats;
  }

  public final TimeoutSettings getPermissions()
  {
    return this.permissions;
  }
  public final void setPermissions(TimeoutSettings permissions) {
    this.permissions = permissions;
  }

  /**
   * The placeholders are filled with URL-encoded values, so a space becomes "+", in the group's
   * charset.
   */
  public final String fillTemplate(String userName, String password)
  {
    String result = this.banner;
    try {
      String charset = this.encoding;
      // Encoding runs before any replacement, so a failure, such as an unknown charset, leaves
      // result equal to the unchanged banner.
      String encodedUser = URLEncoder.encode(userName, charset);
      String encodedPassword = URLEncoder.encode(password, charset);
      result = StringReplacer.replaceFirst("%username%", encodedUser, result);
      result = StringReplacer.replaceFirst("%password%", encodedPassword, result);
    }
    catch (Exception e)
    {
    }
    return result;
  }

  public final String getOwnerId()
  {
    return this.ownerId;
  }

  public final ClientConfig getRoomStore()
  {
    return this.roomStore;
  }

  public final SkinManager getUserStore()
  {
    return this.userStore;
  }

  public final SkinColorConfig getFileStore()
  {
    return this.fileStore;
  }

  public final LanguageManager getIdFactory()
  {
    return this.requestQueue;
  }

  public final ServerConfigLoader getMailer()
  {
    return this.mailer;
  }

  /**
   * Tries up to 3 times. If no member or invite already uses the name, addUserLoginSession is tried.
   * Otherwise the existing holder is sent modeFive: a local member is also disconnected, and a
   * remote invite is notified over its connection. updateUserLoginSession is then tried.
   */
  public final boolean tryInvite(MediaItem item)
  {
    boolean added;

    // attempts counts the passes; the loop below stops after 3.
    int attempts = 0;
    do
    {
      attempts++;

      // The item's description is the login name checked against members and invites.
      Session2 member = findMemberByName(item.getDescription());

      MediaItem invite = findInvite(item.getDescription());
      boolean stored;
      // addUserLoginSession is only tried when no one holds the name; otherwise stored is false
      // and the holder is handled below.
      if ((member == null) && (invite == null))
        stored = this.serverLink.addUserLoginSession(item);
      else
        stored = false;
      added = stored;
      if (!stored)
      {
        if (member != null) {
          member.getMessageListener().send(ClientModes.modeFive);
          ClientModes.onDisconnect(member.getMessageListener());
        } else if (invite != null) {
          ConnectionTarget connection = JChatServerConfig.getHandler().getSession(invite.getMimeType());
          // The remote holder gets a clone of modeFive wrapped in a room update, while the local
          // branch sends modeFive itself.
          Message2 update = RoomUpdateHandler.buildRoomUpdate(this.groupName, invite.getDescription(), ClientModes.modeFive.clone());
          JChatServerConfig.getHandler().accept(connection, update);
        }
        added = this.serverLink.updateUserLoginSession(item);
      }
    } while ((!added) && (attempts < 3));
    return added;
  }

  /**
   * Lower-cases the key, so findInvite and removeInvite also ignore case; an existing invite under
   * the same name is replaced.
   */
  public final void addInvite(String name, MediaItem invite)
  {
    this.invites.put(name.toLowerCase(), invite);
  }

  public final MediaItem findInvite(String name) {
    return (MediaItem)this.invites.get(name.toLowerCase());
  }

  public final MediaItem removeInvite(String name)
  {
    return (MediaItem)this.invites.remove(name.toLowerCase());
  }

  /**
   * Compares the mime type exactly and removes through the iterator, which a ConcurrentHashMap
   * values view allows.
   */
  public final void removeInvitesFor(String mimeType)
  {
    Iterator iterator = this.invites.values().iterator();
    while (iterator.hasNext()) {
      MediaItem invite;
      if ((invite = (MediaItem)iterator.next()).getMimeType().equals(mimeType))
        iterator.remove();
    }
  }

  public final ClientState2 getRenderer() {
    return this.renderer;
  }
  public final void setRenderer(ClientState2 renderer) {
    this.renderer = renderer;
  }

  public final Template getTemplate()
  {
    return this.template;
  }
  public final void setTemplate(Template template) {
    this.template = template;
  }

  public final AdSettings getConfig()
  {
    return this.settings;
  }

  public final MessageLogSyncer getMenuBuilder()
  {
    return this.menuBuilder;
  }

  public final ServerContext getThrottle()
  {
    return this.throttle;
  }
  public final void setThrottle(ServerContext throttle) {
    this.throttle = throttle;
  }

  public final SessionPolicy getDispatcher()
  {
    return this.dispatcher;
  }

  public final DataCleanupScheduler getHistoryBuffer()
  {
    return this.historyBuffer;
  }

  public final Logger getLogger()
  {
    return this.logger;
  }
  public final void setLogger(Logger logger) {
    this.logger = logger;
  }

  public final boolean isRunning()
  {
    return this.running;
  }
  public final void setRunning(boolean running) {
    this.running = running;
  }

  public final int getMaxLoadRoom()
  {
    return this.maxLoadRoom;
  }
  public final void setMaxLoadRoom(int maxLoadRoom) {
    this.maxLoadRoom = maxLoadRoom;
  }

  /**
   * Adds even if already present, so blocking "bob" twice stores two entries of "BOB".
   */
  public final void blockName(String name)
  {
    this.blockedNames.add(name.toUpperCase());
  }

  /**
   * List.remove drops one occurrence, so a name blocked twice stays blocked after one unblock.
   */
  public final void unblockName(String name)
  {
    this.blockedNames.remove(name.toUpperCase());
  }

  public final void clearBlocked()
  {
    this.blockedNames.clear();
  }

  /**
   * Case is ignored because both sides are upper-cased.
   */
  public final boolean isBlocked(String name)
  {
    return this.blockedNames.contains(name.toUpperCase());
  }

  /**
   * Like blockName, this adds duplicates, and disallowName removes only one of them.
   */
  public final void allowName(String name)
  {
    this.allowedNames.add(name.toUpperCase());
  }

  public final void disallowName(String name)
  {
    this.allowedNames.remove(name.toUpperCase());
  }

  public final EmptyRequestHandler getUserAccess()
  {
    return this.userAccess;
  }

  public final ServerConfig2 getUserMapper()
  {
    return this.userMapper;
  }

  public final DisplaySettings getSendQueue() {
    return this.sendQueue;
  }

  public final RemoteConfig getKeyStore()
  {
    return this.keyStore;
  }

  public final DefaultTaskHandler getPluginHost()
  {
    return this.pluginHost;
  }

  public final ChatRoomHandle getFileSystem()
  {
    return this.fileSystem;
  }

  public final DefaultRequestTask getAuthService()
  {
    return this.authService;
  }

  public final ReplyDescriptor getQueue()
  {
    return this.queue;
  }

  public final StatsCollector getStatsCollector()
  {
    return this.statsCollector;
  }

  public final ServerConfig getProtocol()
  {
    return this.protocol;
  }

  public final RoomSettings getEventBus()
  {
    return this.eventBus;
  }

  public final ServerSettings getMatcher() {
    return this.matcher;
  }
  public final void setMatcher(ServerSettings matcher) {
    this.matcher = matcher;
  }

  /**
   * Lower-cases both parts and joins them, so ("Bob","Room") and ("bob","ROOM") share the key
   * "bobroom".
   */
  private static String cooldownKey(String first, String second)
  {
    return first.toLowerCase() + second.toLowerCase();
  }

  public final void clearCooldown(String first, String second)
  {
    removeCooldown(cooldownKey(first, second));
  }

  private void removeCooldown(String key)
  {
    this.cooldowns.remove(key);
  }

  /**
   * Returns null when cooldowns are off (cooldown millis 0 or less) and also when this call
   * started a new cooldown; otherwise it returns the request already running, whose timestamp
   * stays unchanged.
   */
  public final PendingRequest startCooldown(String first, String second)
  {
    if (this.throttle.getCooldownMillis() > 0L) {
      String key = cooldownKey(first, second);

      PendingRequest request = new PendingRequest(key, System.currentTimeMillis());
      // putIfAbsent makes the check and insert atomic, so two concurrent calls cannot both start a
      // cooldown for the same key.
      return (PendingRequest)this.cooldowns.putIfAbsent(cooldownKey(first, second), request);
    }
    return null;
  }

  /**
   * When cooldowns are off, nothing is expired and any existing entries remain.
   */
  public final void expireCooldowns() {
    if (this.throttle.getCooldownMillis() > 0L) {
      long now = System.currentTimeMillis();
      for (PendingRequest request : (Collection<PendingRequest>)this.cooldowns.values())
      {
        long age;
        // With 5000 ms, a request started at t=1000 is removed by any call at t=6000 or later.
        if ((age = now - request.getTimestamp()) >= this.throttle.getCooldownMillis())
          removeCooldown(request.getKey());
      }
    }
  }

  public final LocalConfig getBindings()
  {
    return this.bindings;
  }

  public final DefaultFlagState getContactBook()
  {
    return this.contactBook;
  }

  public final void addSessionById(Object key, Session2 session) {
    this.sessions.put(key, session);
  }

  public final Session2 removeSessionById(Object key)
  {
    return (Session2)this.sessions.remove(key);
  }

  /**
   * ConcurrentHashMap.contains tests values, so this asks whether this session object is stored
   * under any key.
   */
  public final boolean hasSession(Object value)
  {
    return this.sessions.contains(value);
  }

  public final int countSessions() {
    return this.sessions.size();
  }

  public final Profile getTasks()
  {
    return this.tasks;
  }

  public final NameFilter getTextFilter()
  {
    return this.textFilter;
  }

  public final ProxyConfig getProxy()
  {
    return this.proxy;
  }
  public final void setProxy(ProxyConfig proxy) {
    this.proxy = proxy;
  }

  public final UrlTemplateFormatter getCache2()
  {
    return this.cache2;
  }

  public final PermissionManager getExtras()
  {
    return this.extras;
  }

  // -- names callers use for members above ----------------------------------------------------

  public final String getName() { return getGroupName(); }
  /** The group's folder name under groups/ (the group name). */
  public final String getServerId() { return getGroupName(); }
  public final ServerConfig2 getAudioVideo() { return getUserMapper(); }
  public final NameFilter getFilterWords() { return getTextFilter(); }
  public final StatsCollector getEventChat() { return getStatsCollector(); }
  /** The send-to-chosen-users feature; no setting turns it off. */
  private final FlagState broadcastSettings = new FlagState();
  { broadcastSettings.setEnabled(true); }
  public final FlagState getBroadcastSettings() { return this.broadcastSettings; }
  /**
   * Both setInvitationConfig and setInvitation replace throttle, which changes the cooldown length
   * that startCooldown and expireCooldowns read from their next call.
   */
  public final ServerContext getInvitationConfig() { return getThrottle(); }
  public final void setInvitationConfig(ServerContext value) { setThrottle(value); }
  public final void setInvitation(ServerContext value) { setThrottle(value); }
  public final TimeoutSettings getMuteConfig() { return getPermissions(); }
  /**
   * Replaces the same object that getPermissions and getMuteConfig return.
   */
  public final void setMute(TimeoutSettings value) { setPermissions(value); }

  // Module settings under the server.xml module names (the client flags they feed are noted).
  /** Licence entry of this group (its RoomInfo flags are the licensed modules). */
  public final RoomInfo getLicense() { return getDefaultPolicy().currentEntry(); }
  public final RoomInfo getLicenseInfo() { return getLicense(); }
  /** A per-group licence (RecordParser, level 3) replaces the server-wide one. */
  public final void applyLicense(RecordParser parser) { setDefaultPolicy(parser); }
  /**
   * Same effect as applyLicense: getDefaultPolicy then returns the parser, and refreshRooms reads
   * its server count from it.
   */
  public final void setRecordParser(RecordParser parser) { setDefaultPolicy(parser); }
  /** moderated-chat ("mcm"). */
  public final RemoteConfig getModeratedChat() { return getKeyStore(); }
  /** change-nick ("ecn"). */
  public final DefaultTaskHandler getChangeNick() { return getPluginHost(); }
  /**
   * Shares the change-nick object, so changes made through either getter are seen by both.
   */
  public final DefaultTaskHandler getNotifier() { return getPluginHost(); }
  /** invisible-admin ("iam"). */
  public final ChatRoomHandle getInvisibleAdmin() { return getFileSystem(); }
  /** encrypt-message. */
  public final ServerConfig getEncryptMessage() { return getProtocol(); }
  public final ServerConfig getEncryptionSetting() { return getProtocol(); }
  /** audio-video. */
  public final ServerConfig2 getVideoSettings() { return getUserMapper(); }
  /** image-transfer. */
  public final RoomSettings getImageTransfer() { return getEventBus(); }
  /** white-board ("ew"). */
  public final DisplaySettings getWhiteBoard() { return getSendQueue(); }
  /** friend-list ("ebl"). */
  public final ReplyDescriptor getFriendList() { return getQueue(); }
  /** hand-writing ("ehw"). */
  public final DefaultRequestTask getHandWriting() { return getAuthService(); }
  /** chat-room-remote-controller-msn-edition (the CRRC bots). */
  public final EmptyRequestHandler getMsnRemoteController() { return getUserAccess(); }
  /** live-show ("els"); it also gates the rooms' talk restriction. */
  public final DefaultFlagState getLiveShow() { return getContactBook(); }
  /**
   * Same object as getLiveShow.
   */
  public final DefaultFlagState getParticipationControl() { return getContactBook(); }
  /** game ("egm"). */
  public final LocalConfig getGame() { return getBindings(); }
  /** livehelp: host, port, room name, operators and departments. */
  public final ServerSettings getLiveHelp() { return getMatcher(); }
  /** The web messenger server the group's configuration is sent to. */
  public final ProxyConfig getRemoteServer() { return getProxy(); }
  /** integrated-user-data: the URL notified of user changes and its charset. */
  public final UrlTemplateFormatter getIntegratedUserData() { return getCache2(); }
  /** client: document root and ad. */
  public final Profile getClient() { return getTasks(); }
  public final PermissionManager getUserGroups() { return getExtras(); }
  /** The group's time zone. */
  public final DateFormatter getRegionSettings() { return getRoomConfig(); }
  /** server.xml of this group. */
  public final ServerConfigLoader getSettings() { return getMailer(); }
  /**
   * An inner instance that writes through this group's mailer.
   */
  public final ConfigFile getConfigFile() { return this.configFile; }

  // server.xml values under the names ChatServerInitializer.loadConfig uses (SystemParamHandler
  // and the login reply read them under the names on the right).
  public final void setGuestLoginEnabled(boolean value) { setEnabled(value); }
  /**
   * Each setter below stores into a field whose own name differs and goes through that field's
   * setter, so the same rules apply.
   */
  public final boolean isGuestLoginEnabled() { return isEnabled(); }
  public final void setUserRegisterEnabled(boolean value) { setVisible(value); }
  public final void setMaxConnection(int value) { setMaxHistory(value); }
  /**
   * This limit is the one isValidName checks.
   */
  public final void setMaxUserIdLength(int value) { setMaxNameLength(value); }
  public final void setMaxPasswdLength(int value) { setMaxPasswordLength(value); }
  public final void setMaxEmailLength(int value) { setMaxMessageLength(value); }
  /**
   * Goes through setMaxUsers, so a negative interval is stored as 0.
   */
  public final void setTalkInterval(int value) { setMaxUsers(value); }
  /**
   * Goes through setLevel, so 80 is stored as 50 and -1 as 0.
   */
  public final void setMaxCachedMessageEntry(int value) { setLevel(value); }
  /**
   * A value of 0 makes tickRooms skip the flood-window reset.
   */
  public final void setKickBanTimeout(int value) { setRetryCount(value); }
  public final void setSiteKey(String value) { setDescription(value); }
  public final void setModeratorSeeIp(boolean value) { setPaused(value); }
  public final void setDownwardCompatible(boolean value) { setAutoStart(value); }
  /**
   * The URL becomes the fillTemplate template; setAuthCharset below sets the charset that
   * template's values are encoded in.
   */
  public final void setAuthUrl(String value) { setBanner(value); }
  public final void setAuthCharset(String value) { setEncoding(value); }
  public final void setMediaServerUri(String value) { setSubject(value); }
  public final void setLogoHref(String value) { setLogoUrl(value); }
  public final void setLogoSrc(String value) { setIconUrl(value); }
  /** server-api: on/off, password and the hosts allowed to use it. */
  public final void setServerApiEnabled(boolean value) { setLocked(value); }
  public final void setServerApiPassword(String value) { setTopic(value); }
  public final void addServerApiHost(String host) { addTag(host); }
  /** data-api: hosts allowed to query (IpAccessFilter) and to push (AbstractHttpHandler). */
  public final void addDataQueryHost(String host) { addOwnerName(host); }
  public final void addDataPushHost(String host) { addBannedName(host); }
  /** Reserved user names (admins and Users/ReservedUserName) are the blocked names. */
  public final void addReservedName(String name) { blockName(name); }
  public final void clearReservedNames() { clearBlocked(); }

  /**
   * duplicate-name-check-from-db is the running flag: when on, guest names and nickname changes
   * are checked against the store (ChatRouter.dispatchMessage/checkNickname), else by
   * OfflineHandler without it. startGroup clears it before loading.
   */
  public final void setDuplicateNameCheck(boolean value) { setRunning(value); }

  public final AbstractRoomOption getRoomOption() { return this.roomOption; }
  public final void setRoomOption(AbstractRoomOption roomOption) { this.roomOption = roomOption; }

  /**
   * Returns the live room map, not a copy, so changes made through it change the group's rooms.
   */
  public final ConcurrentHashMap getRoomList() { return this.rooms; }

  /** The running flag (duplicate-name-check-from-db) lives on the group itself. */
  public final ChatGroup getRunState() { return this; }

  // online counts written at start: no users, no logins, the rooms loaded so far
  public final void setDefaultPermission(int users, int logins) { checkPermission(users, logins); }
  /**
   * Returns the number of rooms currently in the map.
   */
  public final int getPermissionMask() { return countRooms(); }
  /**
   * Writes the three counts in one router call.
   */
  public final void setDefaultPermissionMask(int users, int logins, int rooms) { checkPermissionLevel(users, logins, rooms); }

  /**
   * Last step of ChatServerInitializer.startGroup, after the configuration is loaded: the rooms
   * are taken from the store (refreshRooms).
   */
  public final void initialize() {
    // Calling it again re-reads the rooms and replaces them by id; rooms missing from the store
    // are not removed from the map.
    refreshRooms();
  }

  public static boolean isGroupStarted(String name) { return exists(name); }
  public static ChatGroup find(String name) { return getGroup(name); }
  public static ChatGroup[] getAll() { return getAllGroups(); }
  public final ChatRoom2 findRoomById(String roomId) { return getRoom(roomId); }
  public final Iterator getMemberIterator() { return memberIterator(); }
  /** The group's id in the database tables (chat_group_id). */
  public final String getId() { return getOwnerId(); }
  public final String getGroupId() { return getGroupName(); }
  public final Session2 getUser(String name) { return findMemberByName(name); }
  /**
   * Same as tryInvite, including up to three attempts.
   */
  public final boolean addClient(MediaItem item) { return tryInvite(item); }

  /**
   * A profile location is a country name or code as the client sends it: not blank, at most 64
   * characters, with no markup or control characters.
   */
  public static boolean isValidLocation(String location) {
    if ((location == null) || (location.trim().length() == 0) || (location.length() > 64))
      return false;
    for (int i = 0; i < location.length(); i++) {
      char c = location.charAt(i);
      // Every character below space, such as tab (9) or newline (10), is rejected, as are '<' and
      // '>'; '&' and quotes pass.
      if ((c < ' ') || (c == '<') || (c == '>'))
        return false;
    }
    return true;
  }

  public final GroupDataContext getDataContext() { return this.dataContext; }
  public final LogPaths getLogPaths() { return this.logPaths; }
  public final Formats getFormats() { return this.formats; }

  /** Reads and writes the group's server.xml through its ServerConfigLoader. */
  public final class ConfigFile {
    /** useCache false reloads the file. */
    public Message2 read(boolean useCache) { return getMailer().loadConfig(useCache); }
    /**
     * The loader's config is replaced only after a successful save, so a failed write leaves the
     * stored config as it was.
     */
    public boolean write(Message2 config) {
      boolean saved = getMailer().save(config);
      if (saved)
        getMailer().setConfig(config);
      return saved;
    }
  }

  /**
   * The settings source for the group's integrated database (its ChatRouter: per-group files or
   * table database_configuration), the client folder paths and the integrated-database pools that
   * opened at start.
   */
  public final class GroupDataContext implements MessageTemplateSource {
    /**
     * Both paths start empty and are filled by callers through the setters.
     */
    private String homePath = "";
    private String workPath = "";
    /**
     * A copy-on-write list, so callers can iterate the pools while others are added.
     */
    private final List poolRegistry = new CopyOnWriteArrayList();

    public String getHomePath() { return this.homePath; }
    public void setHomePath(String homePath) { this.homePath = homePath; }
    public String getWorkPath() { return this.workPath; }
    public void setWorkPath(String workPath) { this.workPath = workPath; }
    public List getPoolRegistry() { return this.poolRegistry; }

    /**
     * Each getter and match method forwards to the outer group's router at call time.
     */
    public Message2 getOfflineMessage() { return serverLink.getOfflineMessage(); }
    public Message2 getBroadcastMessage() { return serverLink.getBroadcastMessage(); }
    public Message2 getRemoveMessage() { return serverLink.getRemoveMessage(); }
    public Message2 getKickMessage() { return serverLink.getKickMessage(); }
    public Message2 getSpeakMessage() { return serverLink.getSpeakMessage(); }
    public Message2 getInviteMessage() { return serverLink.getInviteMessage(); }
    public boolean matchOffline(Message2 test) { return serverLink.matchOffline(test); }
    public boolean matchRemove(Message2 test) { return serverLink.matchRemove(test); }
    public boolean matchKick(Message2 test) { return serverLink.matchKick(test); }
    public boolean matchSpeak(Message2 test) { return serverLink.matchSpeak(test); }
    public boolean matchBroadcast(Message2 test) { return serverLink.matchBroadcast(test); }
    public boolean matchInvite(Message2 test) { return serverLink.matchInvite(test); }
  }

  /**
   * Message-log folders: the configured export path of Logs/message-logs public-message and
   * private-message, else <dataPath>/<group>/message-logs. The format is the message-log type
   * (2 = HTML files, otherwise text).
   */
  public final class LogPaths {
    /**
     * A null or empty path falls back to <dataPath>/<group>/message-logs, so public and private
     * logs share that folder when neither is configured.
     */
    private String orDefault(String path) {
      if ((path != null) && (path.length() > 0))
        return path;
      return JChatServerConfig.dataPath + JChatServerConfig.fileSeparator + groupName + JChatServerConfig.fileSeparator + "message-logs";
    }
    /**
     * The public folder comes from the settings' title and the private folder from its note.
     */
    public String getPublicLogDir() { return orDefault(getConfig().getTitle()); }
    public String getPrivateLogDir() { return orDefault(getConfig().getNote()); }
    /**
     * Returns the settings' storage type as is, without checking its range.
     */
    public int getLogFormat() { return getConfig().getStorageType(); }
  }

  /**
   * Log text formats: the line end of each entry, and the date suffix of rolled log files (the
   * appenders roll with DatePattern '.'yyyy-MM-dd).
   */
  public static final class Formats {
    /**
     * Read once per Formats instance and kept for its life.
     */
    private final String lineSeparator = System.getProperty("line.separator");
    public String getLineSeparator() { return this.lineSeparator; }
    /**
     * A new SimpleDateFormat on each call, since that class is not thread-safe and a shared one
     * could not be used by several threads at once.
     */
    public java.text.SimpleDateFormat getDateFormat() { return new java.text.SimpleDateFormat("yyyy-MM-dd"); }
  }
}
