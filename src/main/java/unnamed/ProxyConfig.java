package unnamed;

/**
 * The mail proxy / web messenger settings of a group (ChatGroup.proxy): host, ports and the
 * enabled flag of ServerSettings; isBlocked reads the enabled flag.
 */
public final class ProxyConfig extends ServerSettings {

	public final boolean isBlocked() {
		return isEnabled();
	}
}
