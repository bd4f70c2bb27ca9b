package unnamed;

/**
 * The event-chat module switch of a group; while it is on, the chat-time checker runs the rooms'
 * schedules.
 */
public final class StatsCollector {
	private volatile boolean enabled = false;

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isRunning() {
		return enabled;
	}
}
