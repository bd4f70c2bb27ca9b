package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/**
 * <p>
 * A socket service for processing <code>XML</code> traffic.
 * </p>
 */
public final class XmlSocketTransport extends NioSocketServer {

	/**
	 * <p>
	 * Creates an instance with the <code>host</code> address,
	 * <code>port</code> and indicates the maximum number of threads of
	 * this service.
	 * </p>
	 * @param host the server host address.
	 * @param port the port number for listening on.
	 * @param maxThreads maximum number of session threads.
	 * @param backLogCount backlog count.
	 */
	public XmlSocketTransport(final String host, final int port,
			final int maxThreads, final int backLogCount) {
		setHost(host);
		setPort(port);
		setThreadCount(maxThreads);
		setBacklog(backLogCount);
	}

	@Override
	protected final void prepare() {
		if (getHandler() == null) {
			DefaultServerHandler handler;
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(super.log),
							"No Xml Socket Transport IO Handler associated - using defaults",
							1));
			handler = new DefaultServerHandler();
			handler.setHandler(new ConnectionEventHandler2());
			setHandler(handler);
		}
	}

}
