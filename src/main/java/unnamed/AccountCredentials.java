package unnamed;

import com.alsara.core.util.Md5Hasher;
import com.alsara.jchat.JChatServerConfig;

public final class AccountCredentials {
	public AccountCredentials(String user, String pass, boolean isEncoded,
			String role) {
		this.username = user;
		this.password = pass;
		this.encrypted = isEncoded;
		this.role = role;
	}

	public final boolean matches(String pass) {
		if (encrypted) {
			// compare the hash of the given password with the stored hash
			Md5Hasher hasher = JChatServerConfig.statsCounter;
			String payload = pass;
			return hasher.md5(payload, "UTF-8").equalsIgnoreCase(password);
		}
		return pass.equals(password);
	}

	public final String getUsername() {
		return username;
	}

	public final String getPassword() {
		return password;
	}

	public final boolean isEncrypted() {
		return encrypted;
	}

	public final void markEncrypted(boolean flag) {
		encrypted = true;
	}

	public final void setPassword(String pass) {
		this.password = pass;
	}

	private String username = "";
	private String password = "";
	private boolean encrypted = false;

	private String role = "superadmin";

	public final String getRole() {
		return role;
	}

	public final void setRole(String role) {
		this.role = role;
	}

	/** The admin's user group name (server.xml Users/admin/@userGroup) is the role. */
	public final String getGroup() { return role; }
	public final void setGroup(String group) { this.role = group; }
	public final void setEncrypted(boolean flag) { this.encrypted = flag; }
}
