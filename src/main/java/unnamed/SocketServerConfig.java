package unnamed;

import org.apache.log4j.Logger;

/**
 * Address and thread settings of a socket service.
 */
public abstract class SocketServerConfig {

	protected final Logger log = Logger.getLogger(getClass());

	protected final Logger logger = log;

	private String host;

	private int port;

	private int threadCount;

	private int backlog;

	public final String getHost() {
		return host;
	}

	public final void setHost(String host) {
		this.host = host;
	}

	public final int getPort() {
		return port;
	}

	public final void setPort(int port) {
		this.port = port;
	}

	public final int getThreadCount() {
		return threadCount;
	}

	public final void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public final int getBacklog() {
		return backlog;
	}

	public final void setBacklog(int backlog) {
		this.backlog = backlog;
	}

	/**
	 * Throws when another program already listens on the port.
	 */
	protected final void checkPortAvailable() throws java.io.IOException {
		String bindHost = (host == null || host.equals("*")) ? "0.0.0.0" : host;
		java.net.ServerSocket socket = new java.net.ServerSocket();
		try {
			socket.setReuseAddress(true);
			socket.bind(new java.net.InetSocketAddress(bindHost, port));
		} finally {
			socket.close();
		}
	}
}
