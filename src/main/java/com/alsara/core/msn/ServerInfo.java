package com.alsara.core.msn;

/**
 * Host and port of an MSN server.
 */
public class ServerInfo {
	/**
	 * The MSN Messenger port.
	 */
	public static final int DEFAULT_PORT = 1863;
	private final String host;
	private final int port;

	/**
	 * @param server "host" or "host:port"; without a port the MSN port 1863 is used.
	 */
	public ServerInfo(String server) {
		int colon = server.lastIndexOf(':');
		this.host = colon == -1 ? server : server.substring(0, colon);
		this.port = colon == -1 ? DEFAULT_PORT : Integer.parseInt(server.substring(colon + 1));
	}

	public ServerInfo(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String toString() {
		return host + ":" + port;
	}
}
