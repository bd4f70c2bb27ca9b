package unnamed;

/**
 * This is the base class for chained handlers. It passes messages on to the next handler.
 */
public abstract class ConnectionHandlerBase implements EventListener {
    /**
     * Null means this handler ends the chain.
     */
    private EventHandler next;

    /**
     * Retrieve the next handler in the chain.
     *
     * @return The next handler.
     */
    public final EventHandler getNext() {
        return next;
    }

    /**
     * Set the next handler instance in the chain.
     *
     * @param next The handle instance to be set.
     */
    public final void setNext(final EventHandler next) {
        this.next = next;
    }

    /**
     * This method passes the message on to the next handler in the chain, if one is set.
     *
     * @param session The session instance will be used in this step.
     * @param message The incoming message.
     */
    public void handle(final ProtocolSession session, final Object message) {
        // With no next handler the message is dropped silently. Subclasses that override handle
        // reach the next handler only through super.handle.
        if (next != null) {
            next.handle(session, message);
        }
    }
}
