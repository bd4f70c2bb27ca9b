package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public class ServerSettings extends HandlerRegistry {
	private String host = "*";
	private int port = 8969;
	private String secondaryHost = "*";
	private int secondaryPort = 8988;
	private String loginKey = "";
	private String loginSecret = "";

	private AtomicBoolean enabled2 = new AtomicBoolean(false);

	public final String getHost() {
		return host;
	}

	public final void setHost(String serverHost) {
		host = serverHost;
	}

	public final int getPort() {
		return port;
	}

	public final void setPort(int serverPort) {
		port = serverPort;
	}

	public final String getSecondaryHost() {
		return secondaryHost;
	}

	public final void setSecondaryHost(String secondaryHost) {
		this.secondaryHost = secondaryHost;
	}

	public final int getSecondaryPort() {
		return secondaryPort;
	}

	public final void setSecondaryPort(int secondaryPort) {
		this.secondaryPort = secondaryPort;
	}

	public final String getLoginKey() {
		return loginKey;
	}

	public final void setLoginKey(String loginKey) {
		this.loginKey = loginKey;
	}

	public final String getLoginSecret() {
		return loginSecret;
	}

	public final void setLoginSecret(String loginSecret) {
		this.loginSecret = loginSecret;
	}

	public final boolean isEnabled2() {
		return isEnabled(); // the enable/eab flag is the one of FlagState (set by the callbacks, read at start)
	}

	public final void setEnabled2(boolean enabled2) {
		setEnabled(enabled2);
	}

	/** An update of these settings is in progress (set before asking the remote server). */
	private volatile boolean running = false;

	public final boolean isRunning() { return running; }
	public final void setRunning(boolean running) { this.running = running; }
	/** The client URL (clientURL, read into loginSecret by RoomConfigXml.readLhifFields). */
	public final String getPublicHost() { return getLoginSecret(); }
	public final void setPublicHost(String publicHost) { setLoginSecret(publicHost); }
	/** The group name sent to the live-help server (groupName = loginKey; empty = the group's). */
	public final String getEncoding() { return getLoginKey(); }
	public final String getRoomName() { return getLoginKey(); }
}
