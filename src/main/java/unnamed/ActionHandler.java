package unnamed;

/**
 * A handler of one client command.
 */
public interface ActionHandler {

	void handle(ProtocolSession session, Object message);
}
