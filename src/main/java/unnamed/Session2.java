package unnamed;

import com.alsara.core.util.KeyedCipher;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class Session2
{
	private static ConcurrentHashMap sessions = new ConcurrentHashMap();
	private Message2 primaryNode;
	private Message2 secondaryNode;
	private String name;
	private String token;
	private boolean loggedIn;
	private boolean admin;
	private boolean sent;
	private long lastActiveTime;
	private long createTime;
	private String avatar;
	private String deviceName;
	private String clientName;
	private final String sessionId;
	private boolean forwarded;
	private boolean waiting;
	private String cipherKey;
	private String channel;
	private boolean verified;
	private CopyOnWriteArrayList tags;
	private int chatMode;
	private AtomicInteger status;
	private String avatarId;
	private String presence;
	private Object owner;
	private ProtocolSession listener;
	private String group;
	private String remark;
	private AtomicLong sequence;
	private long joinTime;
	private ArrayList labels;
	private final Object lock = new Object();
	private boolean remoteControl;
	private boolean multiTalk;
	private ProfileRegistry buddyList;
	private GameDataResponse accountState;
	private ChatRoom2 accessPolicy;
	private ChatGroup appContext;
	private KeyedCipher cipher;
	private MediaItem pendingMessage;
	private String nickname;
	private ArrayList contacts;
	private int adLevel;
	private int videoLevel;
	private int avatarIndex;
	private boolean p2pEnabled;
	private String extraInfo;
	private UserGroup profile;

	public Session2(Object sessionObject, String sessionId, ChatGroup chatGroup) {
		this.primaryNode = null;
		this.secondaryNode = null;
		this.name = "";
		this.token = "";
		this.loggedIn = false;
		this.admin = false;
		this.sent = false;
		this.createTime = 0L;
		this.avatar = "";
		this.deviceName = "Unknown";
		this.clientName = "";
		this.forwarded = false;
		this.waiting = false;
		this.cipherKey = "";
		this.channel = "";
		this.verified = false;
		this.tags = new CopyOnWriteArrayList();
		this.chatMode = 0;
		this.status = new AtomicInteger(0);
		this.avatarId = "";
		this.presence = "";
		this.owner = null;
		this.group = "";
		this.remark = "";
		this.sequence = new AtomicLong(0L);
		this.joinTime = 0L;
		this.labels = new ArrayList();
		this.remoteControl = false;
		this.multiTalk = false;
		this.accessPolicy = null;
		this.appContext = null;
		this.nickname = "";
		this.contacts = new ArrayList();
		this.adLevel = 0;
		this.videoLevel = 0;
		this.avatarIndex = 0;
		this.p2pEnabled = false;
		this.extraInfo = "";
		long currentTimeMillis = System.currentTimeMillis();
		this.owner = sessionObject;
		this.lastActiveTime = currentTimeMillis;
		this.createTime = currentTimeMillis;
		this.sessionId = sessionId;
		this.appContext = chatGroup;
		this.buddyList = new ProfileRegistry(chatGroup);
		this.accountState = new GameDataResponse(this);
		UserGroup c = chatGroup.getExtras().get("default");
		this.profile = c;
	}

	public final ChatGroup getContext() {
		return this.appContext;
	}

	public final void touchLastActive() {
		this.lastActiveTime = System.currentTimeMillis();
	}

	public final void touch() {
		final long currentTimeMillis = System.currentTimeMillis();
		this.createTime = currentTimeMillis;
		this.lastActiveTime = currentTimeMillis;
	}

	public final long getCreateTime() {
		return this.createTime;
	}

	public final int getStatus() {
		return this.status.get();
	}

	public final void setStatus(final int st) {
		this.status.set(st);
		applyStatus(primaryNode);
		applyStatus(secondaryNode);
	}

	public final String getSessionId() {
		return this.sessionId;
	}

	public final void login(final String loginName, final String userToken) {
		this.name = loginName;
		this.nickname = this.name;
		this.token = userToken;
		this.loggedIn = true;
		this.sent = false;
		this.buddyList.setName(this.name);
		this.touch();
	}

	public final long getLastActiveTime() {
		return this.lastActiveTime;
	}

	public final void updateSentState() {
		final ChatRoom2 accessControl = this.accessPolicy;
		if (accessControl == null) {
			this.sent = false;
		}
		else if (accessControl.isSpeaker(this)) {
			this.sent = true;
		}
	}

	public final boolean isSent() {
		return this.sent;
	}

	public final String getName() {
		return this.name;
	}

	public final void setAccessPolicy(final ChatRoom2 group) {
		this.accessPolicy = group;
	}

	public final ChatRoom2 getAccessPolicy() {
		return this.accessPolicy;
	}

	public final void grantAdmin(final boolean admin) {
		this.admin = true;
		this.applyAdminLoginFlag(this.primaryNode);
		this.applyAdminLoginFlag(this.secondaryNode);
	}

	public final boolean isAdmin() {
		return this.admin;
	}

	public final boolean isTokenEmpty() {
		return this.token.length() == 0;
	}

	public static Session2[] getAllSessions() {
		return (Session2[])Session2.sessions.values().toArray(new Session2[0]);
	}

	public final void setDeviceName(final String deviceName) {
		this.deviceName = deviceName;
	}

	public final void setClientName(final String clientName) {
		this.clientName = clientName;
	}

	public final String getDeviceName() {
		return this.deviceName;
	}

	public final String getClientName() {
		return this.clientName;
	}

	public static int getSessionCount() {
		return Session2.sessions.size();
	}

	public final String getAvatar() {
		return this.avatar;
	}

	public final void setAvatar(final String avatar) {
		this.avatar = avatar;
		this.applyAvatar(this.primaryNode);
		this.applyAvatar(this.secondaryNode);
	}

	public final Message2 toXml(Message2 xmlNode) {
		xmlNode.addParam("name", this.name);
		this.applyStatus(xmlNode);
		if (xmlNode != null) {
			if (this.isTokenEmpty()) {
				xmlNode.addParam("g", "1");
			}
			else {
				xmlNode.removeParam("g");
			}
		}
		this.applyAdminLoginFlag(xmlNode);
		this.applySentFlag(xmlNode);
		this.applyAdminFlag(xmlNode);
		this.applyAvatar(xmlNode);
		this.applyNickname(xmlNode);
		this.applyAvatarIndex(xmlNode);
		this.applyAdLevel(xmlNode);
		this.applyVideoLevel(xmlNode);
		this.applyChannel(xmlNode);
		final Message2 xmlNode2 = xmlNode;
		final int n = (xmlNode2 != null) ? 1 : 0;
		boolean b = false;
		if (n != 0) {
			if (this.chatMode != com.alsara.jchat.JChatServerConfig.modeMysql) {
				b = true;
			}
			if (b) {
				xmlNode.addParam("chatmode", String.valueOf(this.chatMode));
			}
			else {
				xmlNode.removeParam("chatmode");
			}
		}
		this.applyAvatarId(xmlNode);
		this.applyPresence(xmlNode);
		final Message2 xmlNode3 = xmlNode;
		if (xmlNode3 != null) {
			if (this.remoteControl) {
				xmlNode3.addParam("rc", "1");
			}
			else {
				xmlNode3.removeParam("rc");
			}
		}
		this.applyMultiTalk(xmlNode);
		final Message2 xmlNode4 = xmlNode;
		if (xmlNode4 != null) {
			if (this.p2pEnabled) {
				xmlNode4.addParam("p2p", "1");
			}
			else {
				xmlNode4.removeParam("p2p");
			}
		}
		this.accountState.writeTo(xmlNode);
		return xmlNode;
	}

	public final Message2 addPathInfo(final Message2 xmlNode) {
		xmlNode.addParam("p", this.clientName + "(" + this.deviceName + ")");
		xmlNode.addParam("sid", this.sessionId);
		return xmlNode;
	}

	public final boolean isAnonymous() {
		return this.loggedIn && this.token.length() == 0;
	}

	public final boolean isLoggedIn() {
		return this.loggedIn;
	}

	public final void updateForwarded(final boolean forwarded) {
		if ((this.admin & forwarded) != false) {
			this.forwarded = true;
		}
		else {
			this.forwarded = false;
		}
	}

	public final boolean isForwarded() {
		return this.forwarded;
	}

	public final boolean isOffline() {
		return false;
	}

	public final void setAvatarIndex(final int n) {
		this.avatarIndex = n;
		this.applyAvatarIndex(this.primaryNode);
		this.applyAvatarIndex(this.secondaryNode);
	}

	public final void initCodec() {
		this.cipher = new KeyedCipher();
		this.cipher.selectKeys();
	}

	public final String getCodecValue() {
		if (this.cipher == null) {
			return "";
		}
		return this.cipher.getModulus();
	}

	public final String getCodecAltValue() {
		if (this.cipher == null) {
			return "";
		}
		return this.cipher.getExponent();
	}

	public final String encodeWithCodec(final String value) {
		return this.cipher.decrypt(value);
	}

	public final String decodeMessage(final String s) {
		String xorEncode = s;
		try {
			xorEncode = KeyedCipher.xorEncode(s, this.cipherKey);
		}
		catch (Exception ex) {}
		return xorEncode;
	}

	public final String encodeMessage(final String s) {
		String xorDecode = s;
		try {
			xorDecode = KeyedCipher.xorDecode(s, this.cipherKey);
		}
		catch (Exception ex) {}
		return xorDecode;
	}

	public final void setCipherKey(final String cipherKey) {
		this.cipherKey = cipherKey;
	}

	public final void setChannel(final String channel) {
		this.channel = channel;
		this.applyChannel(this.primaryNode);
		this.applyChannel(this.secondaryNode);
	}

	public final void setVerified(final boolean verified) {
		this.verified = verified;
	}

	public final boolean isVerified() {
		return this.verified;
	}

	public final void addTag(final String e) {
		this.tags.add(e);
	}

	public final boolean removeTag(final String o) {
		return this.tags.remove(o);
	}

	public final String[] getTags() {
		return (String[])this.tags.toArray(new String[0]);
	}

	public final void requestConnect(final AuthUrlCallback cb) {
		if (!this.isTokenEmpty()) {
			this.accountState = this.appContext.getServerLink().getUserProfile(this);
			if (this.buddyList != null && !this.appContext.getProxy().isEnabled() && this.appContext.getQueue().isEnabled()) {
				this.appContext.getServerLink().getFriendList(this.name, cb);
			}
			else {
				cb.onResult(null, null);
			}
		}
		else {
			cb.onResult(null, null);
		}
	}

	public final Message2 buildUserInfoXml() {
		final Message2 xmlNode = new Message2("UserInfo");
		xmlNode.addChild(this.accountState.buildUpEvent(true));
		if (this.buddyList != null && !this.appContext.getProxy().isEnabled() && this.appContext.getQueue().isEnabled()) {
			final ProfileRegistry buddyList = this.buddyList;
			final FriendGroup[] values = buddyList.values();
			final Message2 xmlNode2 = new Message2("buddylist");
			for (int i = 0; i < values.length; ++i) {
				final FriendGroup group = values[i];
				final Message2 element = group.toElement();
				for (final ConnectionInfo buddy : group.getItems()) {
					element.addChild(RoomUtils.buildUserElement(buddyList.getRoom(), buddy));
				}
				xmlNode2.addChild(element);
			}
			xmlNode.addChild(xmlNode2);
		}
		return xmlNode;
	}

	public final int getChatMode() {
		return this.chatMode;
	}

	public final void setChatMode(final int chatMode) {
		this.chatMode = chatMode;
	}

	public final void disconnect(final boolean removeFromGroup) {
		final ChatGroup context = this.appContext;
		if (context != null) {
			if (context.getDefaultPolicy().getContext().isLoggedIn()) {
				final Iterator memberIterator = context.memberIterator();
				while (memberIterator.hasNext()) {
					final Session2 session = (Session2) memberIterator.next();
					if (session.avatarIndex == 0 && session.adLevel == 0 && session.videoLevel == 0) {
						continue;
					}
					if (!session.equals(this)) {
						session.removeTag(this.name);
					}
				}
			}
			if (this.admin) {
				context.removePending(this.owner);
			}
			if (removeFromGroup) {
				context.removeSession(this.owner);
				context.router.logEvent(this, 7);
			}
		}
		if (this.accessPolicy != null) {
			this.accessPolicy.kickUser(this, 0);
		}
		if (this.name.length() > 0 && !this.isTokenEmpty()) {
			if (this.accountState.getCounter() == 2) {
				final ContactInfo item = new ContactInfo();
				item.setTitle(this.name);
				if (!this.appContext.getServerLink().updateUser(item, this.accountState)) {
					this.appContext.getServerLink().addUser(item, this.accountState);
				}
			}
			if (this.buddyList != null && !this.appContext.getProxy().isEnabled() && this.appContext.getQueue().isEnabled()) {
				UserStatusHandler.getInstance().broadcastStatus(this.appContext, this, 2, false);
				RoomUtils.notifyRoomMembers(this.buddyList);
			}
		}
		if (this.pendingMessage != null) {
			UserStatusSender.sendUserStatus(this.pendingMessage, this.appContext.getGroupName(), 1);
			if (this.pendingMessage.getLength() == com.alsara.jchat.JChatServerConfig.modeUrl) {
				this.appContext.getServerLink().deleteAdminChatModeSession(this.pendingMessage);
			}
			else {
				this.appContext.getServerLink().deleteUserLoginSession(this.pendingMessage);
			}
		}
		this.name = "";
		this.nickname = "";
		this.token = "";
		this.accessPolicy = null;
		this.loggedIn = false;
		this.admin = false;
		this.sent = false;
		this.waiting = false;
		this.avatarIndex = 0;
		this.adLevel = 0;
		this.videoLevel = 0;
		this.tags.clear();
		this.accountState = new GameDataResponse(this);
		this.channel = "";
		this.primaryNode = null;
		this.secondaryNode = null;
		this.avatar = "";
		this.status.set(0);
		this.buddyList = new ProfileRegistry(this.appContext);
		this.avatarId = "";
		this.remoteControl = false;
		this.multiTalk = false;
		this.pendingMessage = null;
		this.contacts.clear();
	}

	public final Object getOwner() {
		return this.owner;
	}

	public final void setMessageListener(final ProtocolSession listener) {
		this.listener = listener;
	}

	public final ProtocolSession getMessageListener() {
		return this.listener;
	}

	public static Session2 findSession(final Object key) {
		return (Session2) Session2.sessions.get(key);
	}

	public static void registerSession(final Object connectionId, final Session2 session) {
		Session2.sessions.put(connectionId, session);
	}

	public static Session2 unregisterSession(final Object key) {
		return (Session2) Session2.sessions.remove(key);
	}

	public final void dispatch(final Message2 xmlNode) {
		this.listener.write2(xmlNode);
	}

	public final void setAvatarId(final String avatarId) {
		this.avatarId = avatarId;
		this.applyAvatarId(this.primaryNode);
		this.applyAvatarId(this.secondaryNode);
	}

	public final void setPresence(final String presence) {
		if (this.appContext.getRoomHandler().isEnabled() && this.chatMode == com.alsara.jchat.JChatServerConfig.modeOdbc) {
			this.presence = presence;
			this.applyPresence(this.primaryNode);
			this.applyPresence(this.secondaryNode);
		}
	}

	public final void rebuildNodes() {
		this.primaryNode = this.toXml(this.primaryNode = new Message2("u"));
		this.secondaryNode = this.addPathInfo(this.toXml(this.secondaryNode = new Message2("u")));
	}

	public final Message2 selectNode(final Session2 session) {
		Message2 xmlNode;
		if (session != null && (session.admin || (this.appContext.isPaused() && this.accessPolicy != null && this.accessPolicy.isAdmin(session)))) {
			xmlNode = null;
			if (this.secondaryNode != null) {
				xmlNode = this.secondaryNode;
			}
		}
		else {
			xmlNode = null;
			if (this.primaryNode != null) {
				xmlNode = this.primaryNode;
			}
		}
		return xmlNode;
	}

	public final String getGroup() {
		return this.group;
	}

	public final void setGroup(final String group) {
		this.group = group;
	}

	public final Message2 getPrimaryNode() {
		return this.primaryNode;
	}

	public final Message2 getSecondaryNode() {
		return this.secondaryNode;
	}

	public final String getRemark() {
		return this.remark;
	}

	public final void setRemark(final String remark) {
		this.remark = remark;
	}

	public final long getJoinTime() {
		return this.joinTime;
	}

	public final void setJoinTime(final long joinTime) {
		this.joinTime = joinTime;
	}

	public final long nextSequence() {
		return this.sequence.incrementAndGet();
	}

	public final boolean hasLabel(final String o) {
		return this.labels.contains(o);
	}

	public final int getLabelCount() {
		return this.labels.size();
	}

	public final void clearLabels() {
		this.labels.clear();
	}

	public final void addLabel(final String e) {
		this.labels.add(e);
	}

	public final Object getLock() {
		return this.lock;
	}

	public final void setRemoteControl(final boolean remoteControl) {
		this.remoteControl = remoteControl;
	}

	public final void updatePermission() {
		boolean setMultiTalk = false;
		final ChatRoom2 room = this.accessPolicy;
		if (room != null && !this.admin && !room.isAdmin(this)) {
			final NumericRange range = new NumericRange(this.name, null, null);
			final NumericRange range2 = new NumericRange(null, null, this.sessionId);
			if (room.isInHistory(range) || room.isInHistory(range2)) {
				setMultiTalk = true;
			}
		}
		this.setMultiTalk(setMultiTalk);
	}

	public final void setMultiTalk(final boolean multiTalk) {
		this.multiTalk = multiTalk;
		this.applyMultiTalk(this.primaryNode);
		this.applyMultiTalk(this.secondaryNode);
	}

	public final boolean isMultiTalk() {
		return this.multiTalk;
	}

	public final void setPendingMessage(final MediaItem pendingMessage) {
		this.pendingMessage = pendingMessage;
	}

	public final GameDataResponse getAccountState() {
		return this.accountState;
	}

	public final String getNickname() {
		return this.nickname;
	}

	public final void setNickname(final String nickname) {
		this.nickname = nickname;
		this.applyNickname(this.primaryNode);
		this.applyNickname(this.secondaryNode);
	}

	private void applyAdminLoginFlag(final Message2 xmlNode) {
		if (xmlNode != null) {
			if (this.admin) {
				xmlNode.addParam("a", "1");
			}
			else {
				xmlNode.removeParam("a");
			}
		}
	}

	private void applyAvatar(final Message2 xmlNode) {
		if (xmlNode != null) {
			if (!this.avatar.equalsIgnoreCase(com.alsara.jchat.JChatServerConfig.defaultTag)) {
				xmlNode.addParam("avatar", this.avatar);
			}
			else {
				xmlNode.removeParam("avatar");
			}
		}
	}

	private void applyAvatarId(final Message2 xmlNode) {
		if (xmlNode != null) {
			if (this.avatarId.length() > 0) {
				xmlNode.addParam("avid", this.avatarId);
			}
			else {
				xmlNode.removeParam("avid");
			}
		}
	}

	private void applyChannel(final Message2 xmlNode) {
		if (xmlNode != null) {
			if (this.channel.length() > 0) {
				xmlNode.addParam("c", this.channel);
			}
			else {
				xmlNode.removeParam("c");
			}
		}
	}

	public final void applyAdminFlag(final Message2 xmlNode) {
		if (xmlNode != null) {
			if (this.accessPolicy != null && this.accessPolicy.isAdmin(this)) {
				xmlNode.addParam("m", "1");
			}
			else {
				xmlNode.removeParam("m");
			}
		}
	}

	private void applyMultiTalk(final Message2 xmlNode) {
		if (xmlNode != null) {
			if (this.multiTalk) {
				xmlNode.addParam("mt", "1");
			}
			else {
				xmlNode.removeParam("mt");
			}
		}
	}

	private void applyNickname(final Message2 xmlNode) {
		if (xmlNode != null) {
			xmlNode.addParam("nickname", this.nickname);
		}
	}

	private void applyPresence(final Message2 xmlNode) {
		if (xmlNode != null && this.appContext.getRoomHandler().isEnabled()) {
			if (this.chatMode == com.alsara.jchat.JChatServerConfig.modeOdbc) {
				xmlNode.addParam("ps", this.presence);
			}
			else {
				// other chat modes get a random value pair
				Random random = new Random(System.currentTimeMillis());
				xmlNode.addParam("ps", String.valueOf(Math.abs(random.nextInt() % 400) + 200) + "," + (Math.abs(random.nextInt() % 300) + 150));
			}
		}
	}

	public final void applySentFlag(final Message2 xmlNode) {
		if (xmlNode != null) {
			if (this.sent) {
				xmlNode.addParam("s", "1");
			}
			else {
				xmlNode.removeParam("s");
			}
		}
	}

	private void applyAvatarIndex(final Message2 xmlNode) {
		if (xmlNode != null) {
			if (this.avatarIndex != 0) {
				xmlNode.addParam("av", String.valueOf(this.avatarIndex));
			}
			else {
				xmlNode.removeParam("av");
			}
		}
	}

	private void applyStatus(final Message2 xmlNode) {
		if (xmlNode != null) {
			if (this.status.get() != 0) {
				xmlNode.addParam("st", String.valueOf(this.status.get()));
			}
			else {
				xmlNode.removeParam("st");
			}
		}
	}

	public final String getCipherKey() {
		return this.cipherKey;
	}

	public final ClientState[] getMenuItems() {
		return (ClientState[])this.contacts.toArray(new ClientState[0]);
	}

	public final void setContacts(final ArrayList contacts) {
		this.contacts = contacts;
	}

	public final boolean removeContact(final String s) {
		boolean remove = false;
		final ClientState[] menuItems = this.getMenuItems();
		for (int i = 0; i < menuItems.length; ++i) {
			final ClientState clientState = menuItems[i];
			if (clientState.getExtra().equalsIgnoreCase(s)) {
				remove = this.contacts.remove(clientState);
				break;
			}
		}
		return remove;
	}

	public final ProfileRegistry getBuddyList() {
		return this.buddyList;
	}

	public final void setAdLevel(final int adLevel) {
		this.adLevel = adLevel;
		this.applyAdLevel(this.primaryNode);
		this.applyAdLevel(this.secondaryNode);
	}

	public final void setVideoLevel(final int videoLevel) {
		this.videoLevel = videoLevel;
		this.applyVideoLevel(this.primaryNode);
		this.applyVideoLevel(this.secondaryNode);
	}

	private void applyAdLevel(final Message2 xmlNode) {
		if (xmlNode != null) {
			if (this.adLevel != 0) {
				xmlNode.addParam("ad", String.valueOf(this.adLevel));
			}
			else {
				xmlNode.removeParam("ad");
			}
		}
	}

	private void applyVideoLevel(final Message2 xmlNode) {
		if (xmlNode != null) {
			if (this.videoLevel != 0) {
				xmlNode.addParam("vd", String.valueOf(this.videoLevel));
			}
			else {
				xmlNode.removeParam("vd");
			}
		}
	}

	public final void setP2pEnabled(final boolean p2pEnabled) {
		this.p2pEnabled = p2pEnabled;
	}

	public final String getExtraInfo() {
		return this.extraInfo;
	}

	public final void setExtraInfo(final String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public final UserGroup getProfile() {
		return this.profile;
	}

	public final void setProfile(final UserGroup p) {
		this.profile = p;
	}

	// Members under the names other callers use.
	public final boolean isGuest() { return this.isAnonymous(); }
	public final void setOnline(final boolean online) { this.setVerified(online); }
	public final boolean getVerified() { return this.verified; }
	public final ProtocolSession getProtocolSession() { return this.listener; }
	public final ClientState getAttributes() { return this.accountState; }
	public static int countSessions() { return Session2.sessions.size(); }
	public static int getOnlineCount() { return Session2.sessions.size(); }

	/** The avatar mode attributes: av, ad and vd (the three levels disconnect checks). */
	public final void applyAvatarModeAttr(final Message2 xmlNode) {
		this.applyAvatarIndex(xmlNode);
		this.applyAdLevel(xmlNode);
		this.applyVideoLevel(xmlNode);
	}

}
