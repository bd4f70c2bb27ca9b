/*
 * Per-client state record holding the network address, location, transfer count, status flags,
 * file details and a set of friend group names. Besides plain accessors, it can write itself into
 * a Message2 event, either a short form or a full form. The counter and friend groups use
 * concurrent structures, while the other fields are plain.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds client state data.
 * 
 */
public class ClientState {

	private String ip = "";

	/**
	 * Reported as "bt" in every event, short or full.
	 */
	private long bytesTransferred;

	private String location = "";

	private int groupDepth;
	private boolean banned = false;
	private boolean approved = false;
	private boolean idle = false;

	private String channel = "";
	private int fileSize = 0;

	private String fileFlags = "";

	/**
	 * Atomic, so a value set on one thread is visible to readers on others.
	 */
	private AtomicInteger counter = new AtomicInteger(0);

	private String extra = "";
	/**
	 * Copy-on-write list, so iteration in joinFriendGroups works on a snapshot that concurrent
	 * adds or removes cannot disturb.
	 */
	private CopyOnWriteArrayList friendGroups = new CopyOnWriteArrayList();

	/**
	 * Returns the IP address of the client state object
	 * 
	 * @return the IP address of this state object
	 */
	public final String getIp() {
		return ip;
	}

	/**
	 * Sets the client IP address of this state object
	 * 
	 * @param ip
	 *            the client IP address
	 */
	public final void setIp(String ip) {
		this.ip = ip;
	}

	public final int getGroupDepth() {
		return groupDepth;
	}

	public void setGroupDepth(int level) {
		groupDepth = level;
	}

	/**
	 * Returns the location property for this state object.
	 * 
	 * @return the location property for the client state object
	 */
	public final String getLocation() {
		return location;
	}

	/**
	 * Sets the location property for this state object.
	 * 
	 * @param locationName
	 *            the location property this state object
	 */
	public final void setLocation(String locationName) {
		location = locationName;
	}

	public final String getChannel() {
		return channel;
	}

	public final void setChannel(String channel) {
		this.channel = channel;
	}

	public final boolean isIdle() {
		return idle;
	}

	public final void setIdle(boolean idle) {
		this.idle = idle;
	}

	public final boolean isApproved() {
		return approved;
	}

	public final void setApproved(boolean flag) {
		approved = flag;
	}

	public final boolean isBanned() {
		return banned;
	}

	public final void setBanned(boolean flag) {
		banned = flag;
	}

	public final int getFileSize() {
		return fileSize;
	}

	public final void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public final String getFileFlags() {
		return fileFlags;
	}

	public final void setFileFlags(String flags) {
		fileFlags = flags;
	}

	public final long getBytesTransferred() {
		return bytesTransferred;
	}

	public final void setBytesTransferred(long transfered) {
		bytesTransferred = transfered;
	}

	/**
	 * Wraps fillEvent in a fresh "up" message.
	 */
	public final Message2 buildUpEvent(boolean full) {
		final Message2 event = new Message2("up");
		fillEvent(event, full);
		return event;
	}

	/**
	 * Always adds "e", "l", "bt" and "gd". With full set, it also adds the three flags as "1"/"0",
	 * the channel, file size, file flags and joined friend groups. For example, a banned, idle,
	 * unapproved client yields b=1, u=0, i=1. It returns the event it was given, so calls can be
	 * chained.
	 */
	public final Message2 fillEvent(Message2 event, boolean full) {
		event.addParam("e", ip);
		event.addParam("l", location);
		event.addParam("bt", String.valueOf(bytesTransferred));
		event.addParam("gd", String.valueOf(groupDepth));

		if (full) {
			event.addParam("b", banned ? "1" : "0");
			event.addParam("u", approved ? "1" : "0");
			event.addParam("i", idle ? "1" : "0");

			event.addParam("c", channel);

			event.addParam("fs", String.valueOf(fileSize));
			event.addParam("ff", fileFlags);

			event.addParam("fgl", joinFriendGroups());
		}

		return event;
	}

	public final int getCounter() {
		return counter.get();
	}

	public final void setCounter(int value) {
		counter.set(value);
	}

	public final String getExtra() {
		return extra;
	}

	public final void setExtra(String profile) {
		extra = profile;
	}

	/**
	 * addIfAbsent keeps names unique: adding "a" twice returns true, then false.
	 */
	public final boolean addFriendGroup(String group) {
		return friendGroups.addIfAbsent(group);
	}

	public final boolean removeFriendGroup(String group) {
		return friendGroups.remove(group);
	}

	public final void clearFriendGroups() {
		friendGroups.clear();
	}

	/**
	 * Each name is followed by a comma, so ["a","b"] gives "a,b," and an empty list gives "".
	 */
	public final String joinFriendGroups() {
		final StringBuffer buffer = new StringBuffer();
		final Iterator iter = friendGroups.iterator();

		while (iter.hasNext()) {
			String group = (String) iter.next();
			buffer.append(group).append(",");
		}
		return buffer.toString();
	}
}
