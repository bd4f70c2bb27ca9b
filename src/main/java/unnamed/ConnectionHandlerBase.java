package unnamed;

import java.util.ArrayList;

import org.apache.mina.common.IoFilter;

/**
 * This is the base class for chained handlers. It passes messages on to the next handler.
 */
public abstract class ConnectionHandlerBase implements EventListener {

    /**
     * Filters added to each connection this handler listens to.
     */
    private final ArrayList filters = new ArrayList();
    /**
     * Null means this handler ends the chain.
     */
    private EventListener next;

    /**
     * Retrieve the next handler in the chain.
     *
     * @return The next handler.
     */
    public final EventListener getNext() {
        return next;
    }

    /**
     * Set the next handler instance in the chain.
     *
     * @param next The handle instance to be set.
     */
    public final void setNext(final EventListener next) {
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

    public final void addFilter(final IoFilter filter) {
        filters.add(filter);
    }

    public final ArrayList getFilters() {
        return filters;
    }

    /**
     * A received message goes along the chain.
     */
    public void messageReceived(final ProtocolSession session, final Object message) {
        handle(session, message);
    }

    public void sessionCreated(final ProtocolSession session) {
    }

    public void sessionOpened(final ProtocolSession session) {
    }

    public void sessionClosed(final ProtocolSession session) {
    }

    public void sessionIdle(final ProtocolSession session) {
    }

    public void exceptionCaught(final ProtocolSession session, final Throwable cause) {
    }

    public void messageSent(final ProtocolSession session, final Object message) {
    }
}
