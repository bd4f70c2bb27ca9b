package unnamed;

/**
 * Session I/O handler backed by a <code>SessionHandlerFactory3</code>.
 */
public final class ServiceHandler extends SessionIoHandler {

    /**
     * Default constructor of <code>ServiceHandler</code>.
     *
     */
    public ServiceHandler() {
        // Each ServiceHandler gets its own new SessionHandlerFactory3.
        super(new SessionHandlerFactory3());
    }
}
