package unnamed;

public final class RemoteConfig extends FlagState {

	public RemoteConfig() {
		super();
	}


	/** The moderated-chat module switch (ChatGroup.getKeyStore()). */
	public final boolean isModeratedEnabled() { return isEnabled(); }
	public final void setModerated(boolean moderated) { setEnabled(moderated); }
}
