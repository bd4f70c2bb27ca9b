package unnamed;

/**
 * An on/off module switch of a group (ChatGroup.proxy); isBlocked reads the same flag.
 */
public final class ProxyConfig {
	private volatile boolean enabled = false;

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isBlocked() {
		return enabled;
	}
}
