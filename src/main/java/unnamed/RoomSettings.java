package unnamed;

/**
 * Holds per-room options. Defaults: history 50, message length 200, users 200, all flags off, both
 * texts empty.
 */
public final class RoomSettings extends FlagState {
	private boolean autoLogin = false;
	private boolean keepAlive = false;
	/**
	 * The texts start as "" rather than null, so they hold a value until a setter is given null.
	 */
	private String welcomeText = "";
	private String announcement = "";
	/**
	 * No setter checks its range. Zero or negative limits are stored as given.
	 */
	private int maxHistory = 50;
	private boolean optionEnabled = false;
	private int maxMessageLength = 200;
	private int maxUsers = 200;
	private boolean moderated = false;

	/**
	 * @return the optionEnabled
	 */
	public final boolean isOptionEnabled() {
		return optionEnabled;
	}

	/**
	 * @param mode
	 *            the optionEnabled to set
	 */
	public final void setOptionEnabled(boolean mode) {
		// Any value is accepted and replaces the previous one.
		this.optionEnabled = mode;
	}

	/**
	 * @return the maxHistory
	 */
	public final int getMaxHistory() {
		return maxHistory;
	}

	/**
	 * @param maxHistory
	 *            the maxHistory to set
	 */
	public final void setMaxHistory(int maxHistory) {
		this.maxHistory = maxHistory;
	}

	/**
	 * @return the announcement
	 */
	public final String getAnnouncement() {
		return announcement;
	}

	/**
	 * @param announcement
	 *            the announcement to set
	 */
	public final void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	/**
	 * @return the welcomeText
	 */
	public final String getWelcomeText() {
		return welcomeText;
	}

	/**
	 * @param welcomeText
	 *            the welcomeText to set
	 */
	public final void setWelcomeText(String welcomeText) {
		this.welcomeText = welcomeText;
	}

	/**
	 * @return the maxMessageLength
	 */
	public final int getMaxMessageLength() {
		return maxMessageLength;
	}

	/**
	 * @param maxMessageLength
	 *            the maxMessageLength to set
	 */
	public final void setMaxMessageLength(int maxMessageLength) {
		this.maxMessageLength = maxMessageLength;
	}

	/**
	 * @return the maxUsers
	 */
	public final int getMaxUsers() {
		return maxUsers;
	}

	/**
	 * @param maxUsers
	 *            the maxUsers to set
	 */
	public final void setMaxUsers(int maxUsers) {
		this.maxUsers = maxUsers;
	}

	public final boolean isAutoLogin() {
		return autoLogin;
	}

	public final void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public final boolean isKeepAlive() {
		return keepAlive;
	}

	public final void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public final boolean isModerated() {
		return moderated;
	}

	public final void setModerated(boolean moderated) {
		this.moderated = moderated;
	}

	// The image-transfer module of a group (ChatGroup.getEventBus()/getImageTransfer(), server.xml
	// Modules/image-transfer): lobby = autoLogin, private = keepAlive, uploadURL = welcomeText,
	// downloadURL = announcement (the base URL of uploaded images), maxUPLoadSize = maxHistory,
	// imageHeight = maxMessageLength, imageWidth = maxUsers, allowGuest = optionEnabled,
	// autoLoadImage = moderated. The /imageupload page serves a group whose lobby or private
	// upload is on.
	public final boolean isLobbyEnabled() { return autoLogin; }
	public final void setLobbyEnabled(boolean value) { autoLogin = value; }
	public final boolean hasUploadPermission() { return autoLogin; }
	public final boolean isPrivateEnabled() { return keepAlive; }
	public final void setPrivateEnabled(boolean value) { keepAlive = value; }
	public final boolean hasMonitorPermission() { return keepAlive; }
	public final String getUploadUrl() { return welcomeText; }
	public final void setUploadUrl(String value) { welcomeText = value; }
	public final String getDownloadUrl() { return announcement; }
	public final void setDownloadUrl(String value) { announcement = value; }
	public final String getBaseUrl() { return announcement; }
	public final int getMaxUploadSize() { return maxHistory; }
	public final void setMaxUploadSize(int value) { maxHistory = value; }
	public final int getImageHeight() { return maxMessageLength; }
	public final void setImageHeight(int value) { maxMessageLength = value; }
	public final int getImageWidth() { return maxUsers; }
	public final void setImageWidth(int value) { maxUsers = value; }
	public final boolean isAllowGuest() { return optionEnabled; }
	public final void setAllowGuest(boolean value) { optionEnabled = value; }
	public final boolean isAutoLoadImage() { return moderated; }
	public final void setAutoLoadImage(boolean value) { moderated = value; }
}
