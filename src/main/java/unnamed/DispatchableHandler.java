package unnamed;

public abstract class DispatchableHandler {
	private HandlerRegistry2 handler;

	public abstract boolean handle(ProtocolSession channel, Object obj);

	public final HandlerRegistry2 getHandler() {
		return handler;
	}

	public final void setHandler(HandlerRegistry2 handler) {
		this.handler = handler;
	}
}
