package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.handler.multiton.SingleSessionIoHandler;

/**
 * The handler of one connection: it adds the listeners' filters to the session and hands every
 * event, with the connection's ProtocolSession, to each listener in turn.
 */
public abstract class AbstractFilterInitializer implements SingleSessionIoHandler {

	private final ProtocolSession session;

	private final ArrayList listeners;

	public AbstractFilterInitializer(ProtocolSession session, ArrayList listeners) {
		this.session = session;
		this.listeners = listeners;
	}

	public final ProtocolSession getProtocolSession() {
		return session;
	}

	public void sessionCreated() {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			EventListener listener = (EventListener) i.next();
			if (listener instanceof ConnectionHandlerBase) {
				for (Iterator f = ((ConnectionHandlerBase) listener).getFilters().iterator(); f.hasNext();) {
					IoFilter filter = (IoFilter) f.next();
					// right after the thread pool, where MINA's read throttle (SessionFilter) must stand
					session.getSession().getFilterChain().getEntry(ExecutorFilter.class).addAfter(filter.getClass().getName(), filter);
				}
			}
			listener.sessionCreated(session);
		}
	}

	public void sessionOpened() {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			((EventListener) i.next()).sessionOpened(session);
		}
	}

	public void sessionClosed() {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			((EventListener) i.next()).sessionClosed(session);
		}
	}

	public void sessionIdle(IdleStatus status) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			((EventListener) i.next()).sessionIdle(session);
		}
	}

	public void exceptionCaught(Throwable cause) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			((EventListener) i.next()).exceptionCaught(session, cause);
		}
	}

	public void messageReceived(Object message) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			((EventListener) i.next()).messageReceived(session, message);
		}
	}

	public void messageSent(Object message) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			((EventListener) i.next()).messageSent(session, message);
		}
	}
}
