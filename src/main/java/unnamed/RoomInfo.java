package unnamed;

import java.util.ArrayList;

/**
 * Encapsulates a chat room information.
 */
public final class RoomInfo {

	private String version = "";
	private String description = "";
	private int level = 0;
	private String title = "";
	private String author = "";
	private String hostName = "";
	/**
	 * -1 until a status is set.
	 */
	private int status = -1;
	/** Password */
	private String password = "";
	/** Timestamp used for the idle check */
	private long timestamp = 0L;
	private String token = "";
	private boolean enabled = false;
	private boolean visible = true;
	private boolean muted = false;
	private boolean hidden = false;
	private boolean loggedIn = false;
	private boolean locked = false;
	private boolean admin = false;
	private boolean pinned = false;
	private boolean starred = false;
	private boolean archived = false;
	private boolean deleted = false;
	private boolean joined = false;
	private boolean banned = false;
	private boolean reported = false;
	private boolean open = true;
	/** Cached formatted version */
	private String formattedVersion = "";
	private int rank = 0;
	/**
	 * Tags may repeat; containsTag compares with equals.
	 */
	private java.util.ArrayList tags = new java.util.ArrayList();
	/** timeout for idle room */
	private long idleLimit = 0L;
	
	private boolean waiting = false;
	/**
	 * Defaults to one item per page.
	 */
	private int pageSize = 1;
	private boolean searchable = true;
	private boolean indexed = false;
	private boolean shared = false;
	
	public RoomInfo() {
		super();
	}
	
	public final String getHostName() {
		return this.hostName;
	}

	/**
	 * @return the first five characters of the password followed by a mask, or an empty string for short passwords
	 */
	public final String getMaskedPassword() {
		// Example: "secret12" gives "secre***", while "abcd" gives "".
		if (this.password.length() < 5) {
			return "";
		} else {
			return this.password.substring(0, 5) + "***";	
		}
	}
	
	public final String getPassword() {
		return this.password;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}
	
	public final String getAuthor() {
		return author;
	}

	public final void setAuthor(String author) {
		this.author = author;
	}
	
	/**
	 * @param status the status to set
	 */
	public final void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the status
	 */
	public final int getStatus() {
		return status;
	}

	public final long getTimestamp() {
		return timestamp;
	}
	
	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public final String getToken() {
		return token;
	}
	
	public final void setToken(String token) {
		this.token = token;
	}
	
	public final boolean isEnabled() {
		return enabled;
	}
	
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public final boolean isVisible() {
		return visible;
	}
	
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public final boolean isMuted() {
		return muted;
	}
	
	public final void setMuted(boolean muted) {
		this.muted = muted;
	}
	
	public final boolean isHidden() {
		return hidden;
	}
	
	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	public final boolean isLoggedIn() {
		return loggedIn;
	}
	
	public final void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
	
	public final boolean isLocked() {
		return locked;
	}
	
	public final void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	public final boolean isAdmin() {
		return admin;
	}

	public final void setAdmin(boolean admin) {
		this.admin = admin;
	}
	
	public final String getVersion() {
		return version;
	}
	
	public final void setVersion(String version) {
		this.version = version;
	}
	
	public final boolean isPinned() {
		return pinned;
	}
	
	public final void setPinned(boolean pinned) {
		this.pinned = pinned;
	}
	
	public final boolean isStarred() {
		return starred;
	}
	
	public final void setStarred(boolean starred) {
		this.starred = starred;
	}
	
	public final boolean isArchived() {
		return archived;
	}
	
	public final void setArchived(boolean archived) {
		this.archived = archived;
	}
	
	public final boolean isDeleted() {
		return deleted;
	}
	
	public final void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	
	/** Number of servers the room lists are spread over (the page size). */
	public final int getServerCount() {
		return getPageSize();
	}

	public final int getEdition() {
		return getLevel();
	}

	public final int getLevel() {
		return level;
	}
	
	public final void setLevel(int level) {
		this.level = level;
	}
	
	public final String getDescription() {
		return description;
	}
	
	public final void setDescription(String description) {
		this.description = description;
	}
	
	public final boolean isOpen() {
		return open;
	}
	
	public final void setOpen(boolean open) {
		this.open = open;
	}
	
	/**
	 * @return the version formatted as major.minor[.sub], or an empty string if it cannot be parsed
	 */
	public final String getFormattedVersion() {
		if (this.formattedVersion.length() == 0) {
			try {
				String ver = getVersion();
				StringBuffer buffer = new StringBuffer();
				// Fewer than six characters or non-digits throw and yield "".
				int major = Integer.parseInt(ver.substring(0, 2));
				int minor = Integer.parseInt(ver.substring(2, 4));
				int sub = Integer.parseInt(ver.substring(4, 6));
				buffer.append(major).append(".").append(minor);
				if (sub > 0) buffer.append(".").append(sub);
				this.formattedVersion = buffer.toString();
			} catch (Exception ex) {
				this.formattedVersion = "";
			}
			return this.formattedVersion;
		} else {
			return this.formattedVersion;
		}
	}
	
	public final int getRank() {
		return rank;
	}
	
	public final void setRank(int rank) {
		this.rank = rank;
	}
	

	public final boolean isJoined() {
		return joined;
	}
	
	public final void setJoined(boolean joined) {
		this.joined = joined;
	}
	
	
	public final boolean isBanned() {
		return this.banned;
	}
	
	public final void setBanned(boolean banned) {
		this.banned = banned;
	}
	
	
	public final boolean isReported() {
		return this.reported;
	}

	
	public final void setReported(boolean reported) {
		this.reported = reported;
	}
	
	
	public final long getIdleLimit() {
		return this.idleLimit;
	}
	
	public final void setIdleLimit(long idleLimit) {
		this.idleLimit = idleLimit;
	}
	
	public final void addTag(String tag) {
		this.tags.add(tag);
	}
	
	public final boolean containsTag(String tag) {
		return this.tags.contains(tag);
	}
		
	public final int getTagCount() {
		return this.tags.size();
	}
	
	public final String[] getTags() {
		ArrayList list = this.tags;
		return (String[])list.toArray(new String[] {});
	}
	
	/**
	 * Open rooms report idleness, other rooms report the waiting flag. A room is idle when
	 * idleLimit is positive and more than idleLimit ms have passed since timestamp, or when the
	 * clock is behind timestamp. Example: timestamp 1000 and limit 500 give idle at 1501, not at
	 * 1500. An idleLimit of 0 means never idle.
	 */
	public final boolean isReady(boolean enableOnIdle) {
		boolean isIdle = false;
		if (this.idleLimit > 0L) {
			long currentTime = System.currentTimeMillis();
			long diff =  (currentTime - this.timestamp);
			if (diff >= 0 && diff > this.idleLimit) {
				isIdle = true;
			} else if (diff < 0) {
				isIdle = true;
			}
		}
		// open rooms report the idle state, others the waiting flag
		if (this.open) {
			return isIdle;
		}
		return this.waiting;
	}
	
	public final void setWaiting(boolean waiting) {
		this.waiting = waiting;
	}
	
	public final boolean isWaiting() {
		return this.waiting;
	}

	
	public final int getPageSize() {
		return pageSize;
	}

	
	public final void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	public final boolean isSearchable() {
		return this.searchable;
	}

	
	public final void setSearchable(boolean enable) {
		this.searchable = enable;
	}

	public final boolean isIndexed() {
		return this.indexed;
	}

	public final boolean isShared() {
		return this.shared;
	}

	public final void setIndexed(boolean indexed) {
		this.indexed = indexed;
	}

	public final void setShared(boolean shared) {
		this.shared = shared;
	}
	

	// The licensed modules, under the names callers use. The licence params (ServerVerifier
	// parseConfig, ClientInfoXmlBuilder encode) give one flag per module: abl friend list =
	// enabled, acn change nick = visible, aem encrypt message = muted, aec event chat = hidden,
	// aav audio-video = loggedIn, aia invisible admin = locked, am moderated chat = admin,
	// at image transfer = pinned, awb white board = starred, avac visual avatar chat =
	// archived, arc MSN remote controller = deleted, ahw hand writing = joined, aft file
	// transfer = banned, aimbi IM friends invitation = reported, als live show = shared.
	public final RoomInfo getModules() { return this; }
	public final RoomInfo getFeatures() { return this; }
	public final boolean hasFriendList() { return enabled; }
	public final boolean isFriendListActive() { return enabled; }
	public final boolean hasChangeNick() { return visible; }
	public final boolean hasEncryptMessage() { return muted; }
	public final boolean hasEventChat() { return hidden; }
	public final boolean hasAudioVideo() { return loggedIn; }
	public final boolean isAudioVideoEnabled() { return loggedIn; }
	public final boolean allowsUserMapper() { return loggedIn; }
	public final boolean hasInvisibleAdmin() { return locked; }
	public final boolean hasModeratedChat() { return admin; }
	public final boolean hasImageTransfer() { return pinned; }
	public final boolean allowsEventBus() { return pinned; }
	public final boolean hasWhiteBoard() { return starred; }
	public final boolean allowsSendQueue() { return starred; }
	public final boolean isAllowed() { return starred; }
	public final boolean hasVisualAvatarChat() { return archived; }
	public final boolean allowsRoomHandler() { return archived; }
	public final boolean hasMsnRemoteController() { return deleted; }
	public final boolean hasHandWriting() { return joined; }
	public final boolean hasFileTransfer() { return banned; }
	public final boolean hasImFriendsInvitation() { return reported; }
	public final boolean isInvitationModuleEnabled() { return reported; }
	public final boolean hasLiveShow() { return shared; }
	public final boolean allowsContactBook() { return shared; }

	/** The licence id shown to the client ("ld"). */
	public final String getLicenseDetails() { return getTitle(); }

	/** A licence read by ServerVerifier stays open and is checked again (the "lck" token);
	 * the built-in one (ArchiveTemplate) is not open. */
	public final boolean isCheckRequired() { return isOpen(); }

	/** The licence was decoded and passed its checks (level -1 = none/failed, -3/-4 = failed
	 * periodic check, PeriodicCheckThread) and its time has not run out. */
	public final boolean isValid() { return level >= 0 && !isReady(true); }

	// Other licence names callers use: the level is the edition / check state (vt; -1, -3, -4
	// after a failed check), status the connection limit (l), page size the server count (sl),
	// host name the allowed domains (d, comma separated).
	public final int getHandshakeState() { return level; }
	public final int getType() { return level; }
	public final int getMode() { return level; }
	public final int getJoinMode() { return level; }
	public final int getPolicyType() { return level; }
	public final int getCount() { return getServerCount(); }
	public final int getMaxConnection() { return status; }
	public final String getAllowedHosts() { return hostName; }
	public final boolean canHandwrite() { return joined; }
	public final boolean isStarted() { return locked; }
	public final boolean isFileTransferEnabled() { return banned; }
	public final boolean isChangeNickAvailable() { return visible; }
	/** The modules that need the media server: audio-video or live show. */
	public final boolean isRestricted() { return loggedIn || shared; }
}
