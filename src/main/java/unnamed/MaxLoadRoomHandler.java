/*
 * After the base config loading, reads the group's max-load-room value, defaulting to 30 and
 * adding that default as a new config child when the entry is absent.
 */
package unnamed;

public final class MaxLoadRoomHandler extends ChatServerInitializer {

	@Override
	public final void loadConfig(final ChatGroup dest, final Message2 config) {
		super.loadConfig(dest, config);
		final Message2 c = config.findChild("max-load-room");
		int maxLoadRoom = 30;
		if (c == null) {
			final Message2 na = new Message2("max-load-room");
			na.setValue(String.valueOf(maxLoadRoom));
			config.addChild(na);
		} else {
			maxLoadRoom = Integer.parseInt(c.getValue());
		}
		dest.setMaxLoadRoom(maxLoadRoom);
	}
}
