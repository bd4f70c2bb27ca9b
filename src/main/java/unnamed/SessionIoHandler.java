/*
 * MINA per-session I/O delegate whose factory is a SessionHandlerFactory; setHandler adds a
 * listener to that factory and dispatchAll hands it a session list.
 */
package unnamed;

import java.util.ArrayList;

import org.apache.mina.handler.multiton.SingleSessionIoHandlerDelegate;

public class SessionIoHandler extends SingleSessionIoHandlerDelegate {

	public SessionIoHandler(SessionHandlerFactory factory) {
		super(factory);
	}

	public final void setHandler(final EventListener handler) {
		// The cast relies on the factory passed to the constructor.
		SessionHandlerFactory factory = (SessionHandlerFactory) getFactory();
		factory.addListener(handler);
	}

	public final void dispatchAll(final ArrayList sessions) {
		SessionHandlerFactory factory = (SessionHandlerFactory) getFactory();
		factory.setSessions(sessions);
	}

}
