package unnamed;

/**
 * Visual avatar chat settings of a room: on/off and the background (client attribute "bg").
 */
public final class VacrHandler {
	private final ChatRoom2 room;
	private volatile boolean enabled = false;
	private volatile String background = "";

	public VacrHandler(ChatRoom2 room) {
		this.room = room;
	}

	public final boolean isEnabled() { return enabled; }
	public final void setEnabled(boolean enabled) { this.enabled = enabled; }
	public final boolean isVisualAvatarChat() { return enabled; }
	public final void setVisualAvatarChat(boolean enabled) { this.enabled = enabled; }

	public final String getBackground() { return background; }
	public final void setBackground(String background) { this.background = background == null ? "" : background; }
	public final String getBgValue() { return background; }
}
