package unnamed;

public final class ServerConfig extends FlagState {

	/** The encrypt-message module switch (ChatGroup.getProtocol()) under the names callers use. */
	public final boolean isEncrypted() { return isEnabled(); }
	public final boolean isEncryptionEnabled() { return isEnabled(); }
	public final boolean isOn() { return isEnabled(); }
}
