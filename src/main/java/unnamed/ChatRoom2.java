/*
 * Models one chat room that belongs to a ChatGroup. It holds the joined sessions keyed by their
 * owner id, the room settings, and a short history of broadcast messages. addUser runs a fixed
 * series of admission checks before it registers a session. removeUser undoes that registration,
 * lowers the visible counter and tells the remaining members. Messages reach members through
 * broadcastToRoom, which follows the moderation switch, or broadcastFiltered, which picks
 * recipients by chat mode and queues join/quit events for unverified users; buildRoomElement turns
 * the current settings into a Message2 element, and it hides the password and the full owner list
 * unless the full-detail mode is asked for.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.KeyedCipher;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

public class ChatRoom2 {

	private static final Logger log = Logger.getLogger(ChatRoom2.class);
	
	/**
	 * Values for state; applyState compares state against stateOn.
	 */
	public static int stateOff = 0;
	public static int stateOn = 1;
	
	static {
		// Result codes of addUser, in the order of their values.
		String[] resultNames = {"ADDUSER_SUCCESS", "ADDUSER_EXIST", "ADDUSER_FULLROOM", "ADDUSER_INVALID_PASSWORD",
				"ADDUSER_DONT_ALLOWED", "ADDUSER_MEMBER_ONLY", "ADDUSER_INVALID_ROOM", "ADDUSER_QUITED_ROOM",
				"ADDUSER_NOT_ENABLE_GRAPHIC_CHAT_ROOM", "ADDUSER_NOT_ENABLE_LIVE_SHOW_ROOM",
				"ADDUSER_REACH_LICENSE_LIMIT"};
	}

	/**
	 * Joined sessions keyed by session.getOwner(); addUser refuses a second join with the same key
	 * with code 1. The size of this map drives the capacity check, while the count that clients
	 * see comes from userCounter.
	 */
	private final ConcurrentHashMap users = new ConcurrentHashMap();

	/**
	 * 聊天室 ID。
	 */
	private String roomId;

	/**
	 * 聊天室名称。
	 */
	private String name = "";


	/**
	 * 聊天室描述。
	 */
	private String desc = "";

	/**
	 * 最大聊天人数。
	 */
	private AtomicInteger maxUsers = new AtomicInteger(200);

	/**
	 * 聊天室管理员。
	 */
	private String owner = "admin";

	/**
	 * 发言人。
	 */
	private String speakerNames = "";

	/**
	 * 聊天室密码。
	 */
	private String password = "";

	/**
	 * Moderation switch; it can be written and is consulted only while the server key store is
	 * enabled, and otherwise every message passes.
	 */
	private AtomicBoolean passAllMessage = new AtomicBoolean(true);

	/**
	 * 聊天室管理员。
	 */
	private final CopyOnWriteArrayList admins = new CopyOnWriteArrayList();

	/**
	 * 发言人。
	 */
	private final CopyOnWriteArrayList speakerList = new CopyOnWriteArrayList();

	/**
	 * 白名单聊天室。
	 */
	private AtomicBoolean memberOnly = new AtomicBoolean(false);

	/**
	 * The owning group; the constructor dereferences it at once, so it must not be null.
	 */
	private ChatGroup server = null;

	/**
	 * 聊天室历史消息。
	 */
	private ArrayList recentMessages = new ArrayList();
	/**
	 * Created and keyed through generateKey(64) only when the group's protocol is enabled;
	 * otherwise it stays null.
	 */
	private KeyedCipher cipher = null;
	/**
	 * 聊天室锁定状态：
	 * 0 - 无锁定(未锁定)
	 */
	private AtomicInteger lockStatus = new AtomicInteger(0);
	/**
	 * addUser refuses with code 7 when the room is closed or when lockStatus is non-zero.
	 */
	private AtomicBoolean open = new AtomicBoolean(true);
	/**
	 * Reported in the room element as "st".
	 */
	private AtomicInteger status = new AtomicInteger(0);
	private String welcomeMessage = "";
	/**
	 * Set by the first addUser after construction or after shutdown, so the room start is logged
	 * once per cycle.
	 */
	private boolean started = false;
	private AtomicBoolean audioEnabled = new AtomicBoolean(true);
	private AtomicBoolean videoEnabled = new AtomicBoolean(true);
	private AtomicBoolean whiteboardEnabled = new AtomicBoolean(true);
	/**
	 * Mute records: recordMessage adds them, isInHistory tests them, and unmuteExpired expires
	 * them and lifts the mute.
	 */
	private final BanFilter messageHistory = new BanFilter();
	/**
	 * Entries here block non-admin joins in addUser with code 4; resetFloodWindow drops the
	 * expired ones.
	 */
	private final BanFilter floodGuard = new BanFilter();
	/**
	 * The first three owner names joined with commas, built by setOwner; the reduced room element
	 * sends this instead of the full owner string.
	 */
	private StringBuffer ownerText = new StringBuffer();
	
	private ScheduleChecker extensionHandler;
	private MessageFilterSettings mediaHandler;
	private RotatingRuleSet listHandler;
	private VacrHandler vacrHandler;
	
	/**
	 * Starts at 1 and is sent as "seq" in the room element.
	 */
	private AtomicLong sequence = new AtomicLong(1L);
	private ConnectionTarget accessRules = new ConnectionTarget("");
	private AtomicLong joinTime = new AtomicLong(0L);
	private AtomicBoolean recording = new AtomicBoolean(false);
	private AtomicLong lastActivity = new AtomicLong(0L);
	private AtomicLong createTime = new AtomicLong(0L);
	private String topic = "";
	/**
	 * Counts only non-forwarded joins: addUser increments it and removeUser decrements it, and
	 * forwarded sessions leave it unchanged.
	 */
	private AtomicInteger userCounter = new AtomicInteger(0);
	
	private Logger appLogger = null;
	private Logger auditLogger = null;
	
	private ChannelListener fileHandler;
	
	/**
	 * Added to the room element only when it has a target, handlers or listeners.
	 */
	private ToggleState ticketPool = new ToggleState();
    private EmptyMessageHandler gameMode = new EmptyMessageHandler();
    private BitString liveSettings = new BitString();
	private AtomicInteger state = new AtomicInteger(0);

	/**
	 * Sent as "acsurl" only when it is non-empty.
	 */
	private String acsUrl = "";
	
	/**
	 * The handlers are created last, and each one receives this room.
	 */
	public ChatRoom2(ChatGroup server) {
		super();
		this.server = server;
		if (server.getProtocol().isEnabled()) {
			cipher = new KeyedCipher();
			cipher.generateKey(64);
		}
		mediaHandler = new MessageFilterSettings(this);
		vacrHandler = new VacrHandler(this);
		extensionHandler = new ScheduleChecker(this);
		listHandler = new RotatingRuleSet(this);
	    fileHandler = new ChannelListener (this);
	}
	
	/**
	 * Kicks every user with type 5 first, then detaches and drops both loggers; clearing started
	 * makes the next addUser log a fresh room start.
	 */
	public final void shutdown () {
		kickAllUsers();
		if (appLogger != null) {
			appLogger.removeAllAppenders();
			appLogger = null;
		}
		if (auditLogger != null) {
			auditLogger.removeAllAppenders();
			auditLogger = null;
		}
		started = false;
	}
	
	/**
	 * Ignored while the key store is disabled, so the flag keeps its last stored value.
	 */
	public final void setPassAllMessage (boolean passAll) {
		if (server.getKeyStore().isEnabled()) {
			passAllMessage.set(passAll);
		}
	}
	
	public final boolean isPassAllMessage () {
		if (server.getKeyStore().isEnabled()) {
			return passAllMessage.get();
		}
		return true;
	}
	
	/**
	 * Compares the upper-cased session name with the admins list, and an anonymous session is
	 * never a room admin even when its name matches. This is separate from session.isAdmin(),
	 * which addUser and the broadcasts check on their own.
	 */
	public final boolean isAdmin (Session2 session) {
		if (admins.contains(session.getName().toUpperCase()) && !session.isAnonymous()) {
			return true;
		}
		return false;
	}
	
	public final Iterator getAdminIterator () {
		return admins.iterator();
	}
	
	/**
	 * Same rule as isAdmin, but against the list that setSpeakerNames builds.
	 */
	public final boolean isSpeaker (Session2 session) {
		if (speakerList.contains(session.getName().toUpperCase()) && !session.isAnonymous()) {
			return true;
		}
		return false;
	}
	
	public final void setRoomId (String id) {
		roomId = id;
	}
	
	public final String getRoomId () {
		return roomId;
	}
	
	public final String getName () {
		return name;
	}
	
	/**
	 * Counts map entries, which include forwarded sessions; getUserCounter counts local joins
	 * only.
	 */
	public final int getUserCount () {
		return users.size();
	}
	
	/**
	 * Returns a snapshot array, so a caller such as kickAllUsers can remove users while it loops
	 * over the array.
	 */
	public final Session2[] getUsers () {
	    return (Session2[])users.values().toArray(new Session2[0]);
	}
	
	public final String getDesc () {
		return desc;
	}
	
	public final String getOwner () {
		return owner;
	}
	
	public final String getSpeakerNames () {
		return speakerNames;
	}
	
	public final int getMaxUsers () {
		return maxUsers.get();
	}
	
	public final String getPassword () {
		return password;
	}
	
	/**
	 * 记录聊天室事件。
	 */
	public final void logRoomEvent (int action, String from, String fromNickName, 
			String fromIp, String to, String toNickName, String toIp, String msg) {
		// Records only while the group config is enabled; addUser passes action 2 and removeUser
		// passes action 3.
		if (server.getConfig().isEnabled()) {
			long ts = System.currentTimeMillis();
			MessageLogEntry event = new MessageLogEntry(this.getServer().getOwnerId(),
					this.getServer().getGroupName(), this, roomId,
					action, ts, from, fromNickName, fromIp, to, toNickName, toIp, msg);
			server.getServerLink().addMessageLog(event);
		}
	}
	
	/**
	 * 记录系统事件。
	 */
	public final void logSystemEvent (String from, String fromNickName, 
			String fromIp, String to, String toNickName, String toIp, String msg) {
		// Gated by isActive rather than isEnabled, and it always logs with action 0.
		if (server.getConfig().isActive()) {
			long ts = System.currentTimeMillis();
			MessageLogEntry event = new MessageLogEntry(this.getServer().getOwnerId(),
					this.getServer().getGroupName(), this, roomId,
					0, ts, from, fromNickName, fromIp, to, toNickName, toIp, msg);
			server.getServerLink().addMessageLog(event);
		}
	}
	
	/**
	 * When compat equals modeUrl, the element carries the real password, the full owner string,
	 * the speaker names, the rule-set element and the access-rule status. In every other mode,
	 * owner holds only the first three owners, speaker is empty, and pwd is "1" if a password is
	 * set and "0" if not. Example: password "x" with owner "a,b,c,d" in another mode gives pwd "1"
	 * and owner "a,b,c".
	 */
	public final Message2 buildRoomElement (String name, int compat) {
		Message2 element = new Message2(name);
		String n = this.name;
		String i = roomId;
		// The count comes from userCounter, not from the map size.
		int c = userCounter.get();
		int m = maxUsers.get();
		String d = desc;
		String o = null;
		String p = "";
		String sp = "";
		if (compat == JChatServerConfig.modeUrl) {
			o = password;
			p = owner;
			sp = speakerNames;
			element.addChild(listHandler.toElement());
			element.addChild(JChatServerConfig.getHandler().toStatusEvent(accessRules));
		} else {
			p = ownerText.toString();
			o = password.length() == 0 ? "0" : "1";
		}
		String memberOnly = this.memberOnly.get() ? "true" : "false";
		String passAllMessage = this.isPassAllMessage() ? "true" : "false";
		element.addParam("id", i);
		element.addParam("name", n);
		element.addParam("count", String.valueOf(c));
		element.addParam("max", String.valueOf(m));
		element.addParam("desc", d);
		element.addParam("owner", p);
		element.addParam("pwd", o);
		element.addParam("memberonly", memberOnly);
		element.addParam("speaker", sp);
		element.addParam("passallmessage", passAllMessage);
		element.addParam("en", open.get() ? "1" : "0");
		element.addParam("st", String.valueOf(status.get()));
		element.addParam("wm", this.getWelcomeText());
		element.addParam("seq", String.valueOf(sequence.get()));
		if (acsUrl.length() > 0) {
		    element.addParam("acsurl", acsUrl);
		}
		Message2 audio = new Message2("audio");
		audio.addParam("enable", audioEnabled.get() ? "1" : "0");
		Message2 video = new Message2("video");
		video.addParam("enable", videoEnabled.get() ? "1" : "0");
		Message2 whiteboard = new Message2("wb");
		whiteboard.addParam("enable", whiteboardEnabled.get() ? "1" : "0");
		element.addChild(audio);
		element.addChild(video);
		element.addChild(whiteboard);
		// The schedule element is added only when the group's stats collector is enabled.
		if (server.getStatsCollector().isEnabled()) {
			element.addChild(extensionHandler.toElement());
		}
		element.addParam("em", mediaHandler.isEnabled() ? "1" : "0");
		// The vacr child is added only when the group's room handler is enabled.
		if (server.getRoomHandler().isEnabled()) {
			VacrHandler h = vacrHandler;
			Message2 ov = new Message2("vacr");
			ov.addParam("e", h.isEnabled() ? "1" : "0");
			ov.addParam("bg", h.getBgValue());
			element.addChild(ov);
		}
		// The empty branch leaves out the ticket-pool child when it has no target, no handlers and
		// no listeners.
		if (ticketPool.getTarget() == null && ticketPool.handlerCount() <= 0 && ticketPool.listenerCount() <= 0) {
		    ;
		} else {
		    element.addChild(RoomConfigXml.buildRoomLhif(ticketPool));
		}
        Message2 gm = new Message2("gm");
        gm.addParam("e", gameMode.isEnabled() ? "1" : "0");
        element.addChild(gm);
        Message2 ls = new Message2("ls");
        ls.addParam("e", liveSettings.isEnabled() ? "1" : "0");
        ls.addParam("tlkpms", liveSettings.getBitString());
        element.addChild(ls);
		return element;
	}
	
	/**
	 * 聊天室摘要信息。
	 */
	public final Message2 buildRoomSummary (String n) {
		// The summary carries only the id and the count based on userCounter.
		Message2 element = new Message2(n);
		element.addParam("id", roomId);
		element.addParam("count", String.valueOf(userCounter.get()));
		return element;
	}
	
	public final void setMemberOnly (boolean onlyMember) {
		memberOnly.set(onlyMember);
	}
	
	public final boolean isMemberOnly () {
		return memberOnly.get();
	}
	
	public final void setName (String value) {
		this.name = value;
	}
	
	public final void setDesc (String value) {
		this.desc = value;
	}
	
	/**
	 * Replaces the admin list. Each comma-separated name is trimmed, stored upper-cased and
	 * allowed on the server, but only the first three go into ownerText. Example: "a, b, c, d"
	 * gives admins A, B, C, D and ownerText "a,b,c".
	 */
	public final void setOwner (String value) {
		this.owner = value;
		StringBuffer ot = new StringBuffer();
		int i = 0;
		admins.clear();
		String[] list = value.split(",");
		for (i = 0; i < list.length; i++) {
			String name = list[i].trim();
			if (i < 3) {
				ot.append(name).append(",");
			}
			admins.add(name.toUpperCase());
			server.allowName(name);
		}
		// Drops the trailing comma. An empty value still yields one empty name, so ownerText
		// becomes "".
		if ((i = ot.length()) > 0) {
			String shortList = ot.substring(0, i - 1);
			ownerText = new StringBuffer(shortList);
		}
	}
	
	public final void setMaxUsers (int value) {
		maxUsers.set(value);
	}
	
	/**
	 * Parses the same way as setOwner but with no three-name limit; each trimmed name is allowed
	 * on the server and stored upper-cased for isSpeaker.
	 */
	public final void setSpeakerNames (String value) {
		this.speakerNames = value;
		speakerList.clear();
		String[] list = value.split(",");
		for (int i = 0; i < list.length; i++) {
			speakerList.add(list[i].trim().toUpperCase());
			server.allowName(list[i].trim());
		}
	}
	
	public final Iterator getSpeakerIterator () {
		return speakerList.iterator();
	}
	
	public final void setPassword (String value) {
		this.password = value;
	}
	
	public final Message2[] getRecentMessages () {
		// Copies under the same lock that broadcastToRoom holds while it trims and appends.
		synchronized (recentMessages) {
			Message2[] messages = (Message2[])recentMessages.toArray(new Message2[0]);
			return messages;
		}
	}
	
	public final String getCipherKey () {
		return cipher.getKey();
	}

	public final String encrypt (String value) {
		String encrypted = KeyedCipher.xorEncode(value, cipher.getKey());
		return encrypted;
	}
	
	/**
	 * Swallows any exception from decoding and returns the input unchanged.
	 */
	public final String decrypt (String value) {
		String decrypted = value;
		try {
			decrypted = KeyedCipher.xorDecode(value, cipher.getKey());
		}
		catch (Exception e) {
		}
		return decrypted;
	}
	
	public final void setLockStatus (int value) {
		lockStatus.set(value);
	}
	
	public final int getLockStatus () {
		return lockStatus.get();
	}
	
	/**
	 * Type 5 makes removeUser also send the quit event to each removed user.
	 */
	public final void kickAllUsers () {
		Session2[] list = getUsers();
		for (int i = 0; i < list.length; i++) {
			kickUser(list[i], 5);
		}
	}
	
	/**
	 * The checks run in this order, and the first one that fails returns its code: group full 10,
	 * locked or closed 7, already joined 1, wrong password 3 (session admins skip this),
	 * member-only without a token 5, flood-guarded non-admin 4, room at maxUsers 2 (admins and
	 * speakers skip this), modeOdbc without vacr 8, and modeDefault without contact book and live
	 * settings 9. Success returns code 0 with the join event and its routed copy, both of which
	 * are null for forwarded joins.
	 */
	public final HandlerResult addUser (Session2 session, String roomPassword, 
			boolean forwarded, boolean remove) {
		// The first join after construction or shutdown schedules a delayed start log, unless
		// logMode is 3.
		if (!started) {
			started = true;
			if (JChatServerConfig.logMode != 3) {
				TaskExecutor.getInstance().execute(
						new DelayLoggerTask(new LogSource(log), 
								"start room: " + roomId + " - " + name, 3));
			}
		}
		Message2 addUser = null;
		Message2 routedAddUser = null;
		// The schedule check runs before any admission test.
		extensionHandler.checkSchedule();
		if (ConnectionLimiter.isRoomFull(server)) {
            return new HandlerResult(10);
        }
		if (lockStatus.get() != 0 || !open.get()) {
			return new HandlerResult(7);
		}
		if (users.containsKey(session.getOwner())) {
			return new HandlerResult(1);
		}
		if (password.length() > 0 && !roomPassword.equals(password) && !session.isAdmin()) {
			return new HandlerResult(3);
		}
		if (memberOnly.get() && session.isTokenEmpty()) {
			return new HandlerResult(5);
		}
		if (!session.isAdmin() && !isAdmin(session)) {
			NumericRange synScope = new NumericRange(session.getName(), session.getClientName(), session.getSessionId());
				
			if (floodGuard.contains(synScope)) {
				return new HandlerResult(4);
			}
		}
		if (users.size() >= maxUsers.get() && !session.isAdmin() && !isAdmin(session) && !isSpeaker(session)) {
			return new HandlerResult(2);
		}
		if (session.getChatMode() == JChatServerConfig.modeOdbc && !vacrHandler.isEnabled()) {
			return new HandlerResult(8);
		}
		if (session.getChatMode() == JChatServerConfig.modeDefault 
			&& !(server.getContactBook().isEnabled() && liveSettings.isEnabled())) {
		    return new HandlerResult(9);
		}
		// With remove set, the session is first kicked from its previous room with type 3, which
		// clears its state there before this room takes it.
		if (remove && session.getAccessPolicy() != null) {
			session.getAccessPolicy().kickUser(session, 3);
		}
		session.setAccessPolicy(this);
		users.put(session.getOwner(), session);
		// The group's session map gets the session only if no entry exists under its owner key.
		if (!server.hasSession(session.getOwner())) {
		    server.addSessionById(session.getOwner(), session);
		}
		session.updateSentState();
		session.updateForwarded(forwarded);
		session.updatePermission();
		session.applyAdminFlag(session.getPrimaryNode());
		session.applySentFlag(session.getPrimaryNode());
		session.applyAdminFlag(session.getSecondaryNode());
		session.applySentFlag(session.getSecondaryNode());
		// Only local joins raise userCounter and build the RoomAddUser event; the count param
		// carries the new value, for example 4 after three earlier local joins.
		if (!forwarded) {
			Message2 event = new Message2("RoomAddUser");
			event.addParam("count", String.valueOf(userCounter.incrementAndGet()));
			event.addParam("room", roomId);
			addUser = session.toXml(event);
			addUser.addParam("passMessage", this.isPassAllMessage() ? "true" : "false");
			if (session.isOffline()) {
				addUser.addParam("silence", "1");
			}
			// The routed copy is built from a clone, so adding path info leaves the addUser event
			// as it is.
			routedAddUser = session.addPathInfo(addUser.clone());
		}
		logRoomEvent(2, session.getName(), session.getNickname(), 
				session.getClientName(), "", "", "", "");
		return new HandlerResult(0, addUser, routedAddUser);
	}
	
	public final void kickUser (Session2 session, int type) {
		removeUser(session, type, "", "");
	}
	
	/**
	 * Does nothing unless the session was in the map, so a second call for the same session has no
	 * effect.
	 */
	public final void removeUser (Session2 session, int type, String kickId, String message) {
		Message2 event = null;
		String name = session.getName();
		if (users.remove(session.getOwner()) != null) {
			// Clears the room link and the session flags before the quit event is built.
			session.setAccessPolicy((ChatRoom2)null);
			server.removeSessionById(session.getOwner());
			session.setVerified(false);
			session.setRemoteControl(false);
			session.setMultiTalk(false);
			event = new Message2("RoomQuitUser");
			event.addParam("userid", name);
			event.addParam("room", roomId);
			event.addParam("type", String.valueOf(type));
			event.addParam("nick", session.getNickname());
			if (session.isOffline())
				event.addParam("silence", "1");
			// Types 1 and 6 add the kicker id and the reason as op and rs.
			if (type == 1 || type == 6) {
				event.addParam("t", String.valueOf(type));
				event.addParam("op", kickId);
				event.addParam("rs", message);
			}
	  		// A forwarded session leaves the counter unchanged and triggers no broadcast; only its
	  		// forwarded flag is cleared.
	  		if (session.isForwarded()) {
	  			session.updateForwarded(false);
	  			event.addParam("count", String.valueOf(userCounter.get()));
	  		} else {
	  			userCounter.decrementAndGet();
				event.addParam("count", String.valueOf(userCounter.get()));
		  		// The leaving session's own listener is excluded here; types 1 and 5 then send it
		  		// the event directly.
		  		broadcastFiltered(event, session.getMessageListener(), null, 0);
				if (type == 1 || type == 5) {
					session.getMessageListener().write2(event);
				}
	  		}
	  		logRoomEvent(3, session.getName(), session.getNickname(), 
	  				session.getClientName(), "", "", "", "");
	  		// These resets run after logging, so the session leaves with its avatar, ad and video
	  		// levels back at 0.
	  		session.updateSentState();
	  		session.setAvatarIndex(0);
	  		session.setAdLevel(0);
	  		session.setVideoLevel(0);
		}
	}
	
	/**
	 * When moderation is on and direct is false, the message is tagged with a fresh uuid and pass
	 * "waiting" and goes to admins only. Otherwise it goes to every verified, connected member.
	 * Only messages flagged as none of unfiltered, guest, speaker or private are kept in the
	 * history.
	 */
	public final void broadcastToRoom (Message2 msg, MessageListener2 except, 
            boolean direct, boolean unfiltered, boolean guest, 
			boolean speaker, boolean privateChat) {
		if (!this.isPassAllMessage() && !direct) {
		    msg.addParam("uuid", UUID.randomUUID().toString());
		    msg.addParam("pass", "waiting");
		} else if (!unfiltered && !guest && !speaker && !privateChat) {
			Message2 rm = msg;
			int roomLevel = server.getLevel();
			// The group level caps the history length, and a level of 0 turns history off. Example
			// with level 3: when three messages are stored, the oldest is removed before the add,
			// so three remain.
			if (roomLevel > 0) {
				synchronized (recentMessages) {
					int size = 0;
					if ((size = recentMessages.size()) >= roomLevel) {
						recentMessages.remove(0);
					}
					recentMessages.add(rm);
				}
			}
		}
		Session2[] list = getUsers();
		for (int i = 0, len = list.length; i < len; i++) {
			Session2 user = list[i];
			if (user == null) {
				continue;
			}
			if (!user.isVerified()) {
				continue;
			}
			ProtocolSession output = user.getMessageListener();
			if (output == null || !output.isConnected()) {
				continue;
			}
			// isPassAllMessage is read again for each user, so a change made during the loop
			// applies to the later recipients.
			if (this.isPassAllMessage() || direct) {
				output.write2(msg);
			} else {
				if (user.isAdmin() || isAdmin(user)) {
					output.write2(msg);
				}
			}
		}
	}
	
	/**
	 * status selects recipients. stateActive skips modeCommon and modeOracle users, stateStopped
	 * keeps only modeOdbc users, and any other value keeps everyone; the listener equal to except
	 * is skipped.
	 */
	public final void broadcastFiltered (Message2 msg, MessageListener2 except, 
	        Message2 ephemeral, int status) {
		Session2[] list = getUsers();
		int len = list.length;
		long ts = System.currentTimeMillis();
		for (int i = 0; i < len; i++) {
			Session2 user = list[i];
			if (user == null) {
				continue;
			}
			if (status == JChatServerConfig.stateActive) {
				if (user.getChatMode() == JChatServerConfig.modeCommon 
						|| user.getChatMode() == JChatServerConfig.modeOracle) {
					continue;
				}
			}
			if (status == JChatServerConfig.stateStopped 
					&& user.getChatMode() != JChatServerConfig.modeOdbc) {
				continue;
			}
			ProtocolSession output = user.getMessageListener();
			if (output == null || !output.isConnected()) {
				continue;
			}
			if (except != null) {
				if (output.equals(except)) {
					continue;
				}
			}
			// Unverified users get join and quit events queued as pending requests with a fresh
			// id, and any other message is dropped for them.
			if (!user.isVerified()) {
				if (msg.getName().equals("RoomAddUser") || msg.getName().equals("RoomQuitUser")) {
					MessageSender pending = new MessageSender(user, roomId, 
							server.nextId(), msg, ts, user.getMessageListener(), false, true);
					server.addPendingRequest(pending);
				}
				continue;
			} else {
				// Because && binds before ||, the ephemeral message is sent only when it is
				// non-null and either the user is a session admin or the group is paused and the
				// user is a room admin. Everyone else gets msg; for example, a plain member gets
				// msg even when ephemeral is set.
				if (!user.isAdmin() && (!server.isPaused() || !isAdmin(user)) || ephemeral == null) {
					output.write2(msg);
				}
				else {
					output.write2(ephemeral);
				}
			}
		}
	}
	
	public final boolean containsUser (Object id) {
		return users.containsKey(id);
	}
	
	public final MessageFilterSettings getMediaHandler () {
		return mediaHandler;
	}
	
	public final void setMediaHandler (MessageFilterSettings value) {
		mediaHandler = value;
	}
	
	public final ChatGroup getServer () {
		return server;
	}
	
	public final VacrHandler getVacrHandler () {
		return vacrHandler;
	}
	
	public final void setVacrHandler (VacrHandler value) {
		vacrHandler = value;
	}
	
	public final void setExtensionHandler (ScheduleChecker value) {
		extensionHandler = value;
	}
	
	public final RotatingRuleSet getListHandler () {
		return listHandler;
	}
	
	public final void setListHandler (RotatingRuleSet list) {
		listHandler = list;
	}
	
	/**
	 * Returns the first session whose name or nickname matches, ignoring case, or null if none
	 * does; the map has no defined order, so with duplicate names the match may vary.
	 */
	public final Session2 getUserByName (String name) {
		Session2 user = null;
		Session2[] list = getUsers();
		for (int i = 0, len = list.length; i < len; i++) {
			Session2 found = list[i];
			if (found.getName().equalsIgnoreCase(name) || 
					found.getNickname().equalsIgnoreCase(name)) {
				user = found;
				break;
			}
		}
		return user;
	}

	/**
	 * 获取聊天室状态。
	 */
	public final int getStatus () {
		return status.get();
	}
	
	public final void setStatus (int value) {
		status.set(value);
	}
	
	public final boolean isOpen () {
		return open.get();
	}
	
	public final void setOpen (boolean value) {
		open.set(value);
	}
	
	public final String getWelcomeText () {
	    // With license edition 5, a fixed text replaces the configured welcome message.
	    if (server.getDefaultPolicy().getLicense().getEdition() == 5) {
            return "This is a free trial edition of Example Messenger, buy a full version now: www.vendor.example/buy.html";
	    }
	    return welcomeMessage;
	}
	
	public final void setWelcomeMessage (String value) {
		welcomeMessage = value;
	}
	
	public final boolean isAudioEnabled () {
		return audioEnabled.get();
	}
	
	public final void setAudioEnabled (boolean value) {
		audioEnabled.set(value);
	}
	
	public final boolean isVideoEnabled () {
		return videoEnabled.get();
	}
	
	public final void setVideoEnabled (boolean value) {
		videoEnabled.set(value);
	}
	
	public final boolean isWhiteboardEnabled () {
		return whiteboardEnabled.get();
	}
	
	public final void setWhiteboardEnabled (boolean value) {
		whiteboardEnabled.set(value);
	}
	
	public final void addFloodEntry (NumericRange synScope, BanRecord banEntry) {
		floodGuard.add(synScope, banEntry);
	}
	
	/**
	 * Drops the flood entries that have expired by the current time.
	 */
	public final void resetFloodWindow () {
	    floodGuard.expire(System.currentTimeMillis());
	}
	
	public final void addMessage (NumericRange scope) {
		messageHistory.push(scope);
	}
	
	public final boolean isInHistory (NumericRange scope) {
		if (messageHistory.contains(scope)) {
			return true;
		}
		return false;
	}
	
	public final void recordMessage (NumericRange scope, BanRecord entry) {
		messageHistory.add(scope, entry);
	}
	
	/**
	 * For each mute record that has expired by now, finds the members that match its session id or
	 * username. For those still in multi-talk, it clears the flag and broadcasts UnMute to all
	 * users.
	 */
	public final void unmuteExpired () {
		long ts = System.currentTimeMillis();
		ArrayList expired = messageHistory.expire(ts);
		Iterator iter = expired.iterator();
		while (iter.hasNext()) {
			BanRecord record = (BanRecord)iter.next();
			ArrayList users = findUsers(record.getSessionId(), record.getUsername());
			Iterator it = users.iterator();
			while (it.hasNext()) {
				Session2 session = (Session2)it.next();
				if (session != null && session.isMultiTalk()) {
					session.setMultiTalk(false);
					Message2 m = new Message2("UnMute");
					m.addParam("op", session.getNickname());
					m.addParam("unk", session.getNickname());
					m.addParam("un", session.getName());
					m.addParam("r", String.valueOf(0));
					broadcastFiltered(m, null, null, 0);
				}
			}
		}
	}
	
	public final ScheduleChecker getAppScheduleChecker () {
		return extensionHandler;
	}
	
	public final void setSequence (long value) {
		sequence.set(value);
	}
	
	public final long getSequence () {
		return sequence.get();
	}
	
	public final ConnectionTarget getAccessRules () {
		return accessRules;
	}
	
	public final void setAccessRules (ConnectionTarget rules) {
		accessRules = rules;
	}
	
	/**
	 * userId is compared with the name and the nickname, and sessionId with the session id, all
	 * ignoring case; a member that matches more than one field is added once.
	 */
	public final ArrayList findUsers (String sessionId, String userId) {
		ArrayList users = new ArrayList();
		Session2[] list = getUsers();
		for (int i = 0, len = list.length; i < len; i++) {
			Session2 user = list[i];
			if (user.getName().equalsIgnoreCase(userId) || user.getNickname().equalsIgnoreCase(userId) || 
					user.getSessionId().equalsIgnoreCase(sessionId)) {
				users.add(user);
			}
		}
		return users;
	}

	public final long getJoinTime () {
		return joinTime.get();
	}
	
	public final void setJoinTime (long value) {
		joinTime.set(value);
	}
	
	public final boolean isRecording () {
		return recording.get();
	}
	
	public final void setRecording (boolean value) {
		recording.set(value);
	}
	
	public final long getLastActivity () {
		return (lastActivity.get());
	}
	
	public final void setLastActivity (long value) {
		lastActivity.set(value);
	}
	
	public final long getCreateTime () {
		return createTime.get();
	}
	
	public final void setCreateTime (long value) {
		createTime.set(value);
	}
	
	public final String getTopic () {
		return topic;
	}
	
	public final void setTopic (String value) {
		topic = value;
	}	
	
	public final int getUserCounter () {
		return userCounter.get();
	}
	
	public final void setUserCounter (int value) {
		userCounter.set(value);
	}
	
	/**
	 * Also prunes the room: a member with a blank name or without a connected listener is kicked
	 * with type 0 and passed to ClientModes.onDisconnect. Each kept nickname is followed by
	 * separator, so "a" and "b" with ";" give "a;b;", and sessions that are both admin and
	 * forwarded are left out.
	 */
	public final String joinNames (String separator) {
		StringBuffer sb = new StringBuffer();
		Session2[] users = getUsers();
		for (int i = 0; i < users.length; i++) {
			Session2 session = users[i];
			if (session.getName().trim().length() == 0 ||
					session.getMessageListener() == null || !session.getMessageListener().isConnected()) {
				kickUser(session, 0);
				ClientModes.onDisconnect(session.getMessageListener());
				continue;
			}
			if (!session.isAdmin() || !session.isForwarded())
				sb.append(session.getNickname()).append(separator);
		}
		return sb.toString();
	}
	
	public final Logger getAppLogger () {
		return appLogger;
	}
	
	public final void setAppLogger (Logger value) {
		appLogger = value;
	}
	
	public final Logger getAuditLogger () {
		return auditLogger;
	}
	
	public final void setAuditLogger (Logger value) {
		auditLogger = value;
	}

    public final ChannelListener getFileHandler () {
        return fileHandler;
    }
    
    public final ToggleState getTicketPool () {
        return ticketPool;
    }
    
    public final void setTicketPool (ToggleState ticketPool) {
		this.ticketPool = ticketPool;
	}

	public final EmptyMessageHandler getGameMode() {
		return gameMode;
	}

	public final BitString getLiveSettings() {
		return liveSettings;
	}

	public final String getAcsUrl() {
		return acsUrl;
	}

	public final void setAcsUrl(String acsUrl) {
		this.acsUrl = acsUrl;
	}

	// -- names callers use for members above ---------------------------------------------------

	public final String getId() { return getRoomId(); }
	public final ChatGroup getGroup() { return server; }
	public final ChatGroup getRoomStore() { return server; }
	public final ScheduleChecker getExtensionHandler() { return extensionHandler; }
	public final BitString getTalkRestriction() { return liveSettings; }
	public final boolean isModerator(Session2 session) { return isAdmin(session); }
	/**
	 * Passes the kicker id and the reason through to removeUser.
	 */
	public final void onBanned(Session2 session, int type, String kickId, String message) { removeUser(session, type, kickId, message); }
	/** Unmutes: drops the entry of scope from the mute history. */
	public final BanRecord removeMember(NumericRange scope) { return messageHistory.remove(scope); }

	/** The room's server binding: assigned (recording), bound connection and bind time. */
	public final boolean isAssigned() { return isRecording(); }
	public final void setAssigned(boolean value) { setRecording(value); }
	/**
	 * This alias shares accessRules, so setConnection also changes the access-rule status that
	 * buildRoomElement reports.
	 */
	public final ConnectionTarget getConnection() { return accessRules; }
	public final void setConnection(ConnectionTarget value) { accessRules = value; }
	public final long getAssignTime() { return getJoinTime(); }
	public final void setAssignTime(long value) { setJoinTime(value); }
	/**
	 * Sets userCounter, not the user map.
	 */
	public final void setUserCount(int value) { setUserCounter(value); }

	/** Schedule state: stateOn while no configured opening range matches the current time. */
	public final int getState() { return state.get(); }
	public final void setState(int value) { state.set(value); }
	/** Outside every opening range the users are sent out. */
	public final void applyState() {
		// Any other value, including stateOff, leaves the members in place.
		if (state.get() == stateOn) {
			kickAllUsers();
		}
	}
}
