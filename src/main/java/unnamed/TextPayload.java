package unnamed;

/**
 * One room-dispatch entry of a HandlerRegistry: dispatch id (text), alias name, channel, group
 * depth and status (-1 = unset), as RoomConfigXml reads and writes them.
 */
public final class TextPayload {
	private String text = "";
	private String name = "";
	private String channel = "";
	private int groupDepth = -1;
	private int status = -1;

	public final String getText() { return text; }
	public final void setText(String text) { this.text = text; }
	public final String getName() { return name; }
	public final void setName(String name) { this.name = name; }
	public final String getChannel() { return channel; }
	public final void setChannel(String channel) { this.channel = channel; }
	public final int getGroupDepth() { return groupDepth; }
	public final void setGroupDepth(int groupDepth) { this.groupDepth = groupDepth; }
	public final int getStatus() { return status; }
	public final void setStatus(int status) { this.status = status; }
}
