package unnamed;

public final class WelcomeTask extends RoomController {

	public WelcomeTask(ServerContext context, ConnectionBase connection,
			InvitationCallback listener) {
		super(context, connection, listener);
	}

	public final void sendGreeting() {
		String greeting = owner.getGreeting().replaceAll("%USERNAME%", "");
		((TwitterConnection) room).updateStatus(String.valueOf(owner.getSequence()) + "\r\n"
				+ greeting);
	}

}
