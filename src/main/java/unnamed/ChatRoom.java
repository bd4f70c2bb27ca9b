package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ChatRoom {
	private String displayName;
	private String topic;
	private String owner;
	private String lowerName = "";
	private boolean closed = false;
	private boolean locked = false;
	private CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

	public ChatRoom(String name, String topic, String owner,
			String lowercase, boolean flag1, boolean flag2) {
		this.displayName = name;
		this.topic = topic;
		this.owner = owner;
		this.lowerName = lowercase.toLowerCase();
		this.closed = flag1;
		this.locked = flag2;
	}

	public final String getLowerName() {
		return lowerName;
	}

	public final boolean isClosed() {
		return closed;
	}

	public final void close(boolean flag) {
		this.closed = true;
	}

	public final String getTopic() {
		return topic;
	}

	public final ChannelListener[] getListeners() {
		return (ChannelListener[]) listeners
				.toArray(new ChannelListener[0]);
	}

	public final void addListener(ChannelListener listener) {
		listeners.add(listener);
	}

	public final void removeListener(ChannelListener listener) {
		listeners.remove(listener);
	}

	public final String getOwner() {
		return owner;
	}

	public final boolean isLocked() {
		return locked;
	}

	public final void setLocked(boolean flag) {
		this.locked = flag;
	}

	public final String getDisplayName() {
		return displayName;
	}

	// CRRC-monitor record names (ctor order: groupId, monitorId, botId, account, active, enabled)
	public final String getGroupId() { return displayName; }
	public final String getMonitorId() { return topic; }
	public final String getId() { return topic; }
	public final String getBotId() { return owner; }
	public final String getAccount() { return lowerName; }
	public final boolean isActive() { return closed; }
	public final boolean isEnabled() { return locked; }
}
