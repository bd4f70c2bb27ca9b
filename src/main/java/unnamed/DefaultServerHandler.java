package unnamed;

public final class DefaultServerHandler extends SessionIoHandler {

	/**
	 * Constructor.
	 * Creates the handler with a new session handler factory.
	 */
    public DefaultServerHandler() {
        // Each handler gets its own new factory instance.
        super(new SessionHandlerFactory2());
    }
}
