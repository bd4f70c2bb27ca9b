/*
 * Holds one contact's state, keyed by a passport ID that is fixed at construction; every other
 * field is set later as events arrive, and a new contact starts with status "FLN" and no mobile
 * flag.
 */
package com.alsara.core.msn;

import java.util.UUID;

public class MsnContact {
	/**
	 * Identity of the contact; MsnMessenger keys its contact and online tables by this value.
	 */
	private final String passportID;
	private UUID uuid;
	private String displayName;
	private String personalMessage;
	/**
	 * ID of the contact group this contact belongs to.
	 */
	private UUID group;
	private String msnObj;
	private String status = "FLN";
	private String displayPicture;
	private long clientVersion;
	private boolean blogUpdated = false;
	private boolean mobile = false;
	
	public MsnContact(String passportID) {
		this.passportID = passportID;
	}
	public String getPassportID() {
		return passportID;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getDisplayName() {
		return this.displayName;
	}
	public String getPersonalMessage() {
		return personalMessage;
	}
	public void setPersonalMessage(String personalMessage) {
		this.personalMessage = personalMessage;
	}
	public void setGroup(UUID group) {
		this.group = group;
	}
	public UUID getGroup() {
		return this.group;
	}

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}
	public void setBlogUpdated(boolean blogUpdated) {
		this.blogUpdated = blogUpdated;
	}
	public boolean isBlogUpdated() {
		return blogUpdated;
	}
	/**
	 * One-way switch: no method clears the mobile flag once set.
	 */
	public void setHasMobile() {
		mobile = true;
	}
	public boolean hasMobile() {
		return mobile;
	}
	public void setMsnObj(String msnObj) {
		this.msnObj = msnObj;
	}
	public String getMsnObj() {
		return msnObj;
	}
	/**
	 * Stored as given with no check; the initial value is "FLN".
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStatus() {
		return status;
	}
	public void setClientVersion(long clientVersion) {
		this.clientVersion = clientVersion;
	}
	public long getClientVersion() {
		return clientVersion;
	}
	public void setDisplayPicture(String displayPicture) {
		this.displayPicture = displayPicture;
	}
	public String getDisplayPicture() {
		return displayPicture;
	}
}
