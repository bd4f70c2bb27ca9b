package unnamed;

/**
 * Receives the events of a connection, and the messages passed along a handler chain.
 */
public interface EventListener {

	void sessionCreated(ProtocolSession session);

	void sessionOpened(ProtocolSession session);

	void sessionClosed(ProtocolSession session);

	void sessionIdle(ProtocolSession session);

	void exceptionCaught(ProtocolSession session, Throwable cause);

	void messageReceived(ProtocolSession session, Object message);

	void messageSent(ProtocolSession session, Object message);

	void handle(ProtocolSession session, Object message);
}
