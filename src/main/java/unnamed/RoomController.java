/*
 * Holds a room and its owner and reports state changes to the invitation callback: activate sends
 * a ConfigState with count 1, and deactivate sends one with count 0, both without an exception.
 */
package unnamed;

public class RoomController {

	protected final ServerContext owner;
	protected final ConnectionBase room;
	private InvitationCallback processor;

	public RoomController(final ServerContext owner, final ConnectionBase room, final InvitationCallback processor) {
		this.owner = owner;
		this.room = room;
		this.processor = processor;
	}

	public final ConnectionBase getRoom() {
		return this.room;
	}

	public final void activate() {
		final ConfigState result = new ConfigState();
		result.setCount(1);
		this.processor.onResult(result, null);
	}

	public final void deactivate() {
		final ConfigState result = new ConfigState();
		result.setCount(0);
		this.processor.onResult(result, null);
	}
}
