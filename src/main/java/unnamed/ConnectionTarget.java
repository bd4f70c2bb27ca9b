/*
 * Holds one named server endpoint's settings and runtime counters: three host values, ports, a
 * client directory, a buffer size, running/enabled/closed flags and an attached ProtocolSession.
 * Host values default to "*", which the resolving getters turn into a scanned local IPv4 address
 * on every call, while the Raw getters return the stored text. The request, error and sequence
 * counters and the start time are atomic, so several threads can bump them without lost updates;
 * the other fields are plain. A second set of members reads and writes the same fields under other
 * names, so a write through either name is seen by both.
 */
package unnamed;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import com.alsara.core.util.AddressUtil;
import com.alsara.jchat.JChatServerConfig;

public final class ConnectionTarget {

	/**
	 * The only constructor argument; getName, getId and several of the other-name getters all
	 * return it.
	 */
	private String name;

	/**
	 * "*" is kept as written and resolved only when read; see getBindHost.
	 */
	private String bindHost = "*";
	private int localPort = 51127;
	private String publicHost = "*";
	private int proxyPort = 51128;

	private boolean enabled = false;

	private String serverHost = "*";
	private int remotePort = 35555;

	private boolean running = false;

	/**
	 * Built from the configured separator, e.g. ".." + "/" + "client" gives "../client" where the
	 * separator is "/".
	 */
	private String clientDir = ".." + JChatServerConfig.fileSeparator + "client";
	private int bufferSize = 1024;

	private boolean closed = false;

	private AtomicInteger requestCount = new AtomicInteger();
	private AtomicInteger errorCount = new AtomicInteger();
	private AtomicInteger sequence = new AtomicInteger();
	/**
	 * Set at construction, so it measures from object creation until setStartTime overwrites it.
	 */
	private AtomicLong startTime = new AtomicLong(System.currentTimeMillis());
	private ProtocolSession session;
	private int threadCount = 1;

	public ConnectionTarget(String name) {
		this.name = name;
	}

	public final boolean isRunning() {
		return running;
	}

	public final String getBindHost() {
		// No result is cached, so each read of a "*" host scans the interfaces again and can
		// change if the interface list changes.
		if (bindHost.equals("*")) {
			return findLocalAddress();
		} else {
			return bindHost;
		}
	}

	/**
	 * Returns "*" unresolved, so the stored value can be written back as it was entered.
	 */
	public final String getBindHostRaw() {
		return bindHost;
	}

	// 取第一個非 IPv6、非 loopback 的本機位址
	private static String findLocalAddress() {
		// Returned when no interface yields a candidate or the scan throws.
		String address = "127.0.0.1";
		try {
			Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
			while (ifaces.hasMoreElements()) {
				NetworkInterface iface = ifaces.nextElement();
				Enumeration<InetAddress> iaddresses = iface.getInetAddresses();
				while (iaddresses.hasMoreElements()) {
					InetAddress iaddress = iaddresses.nextElement();
					String sAddress = iaddress.getHostAddress();
					// A later match overwrites an earlier one; the scan stops as soon as
					// AddressUtil.isPrivateAddress rejects the current candidate.
					if (sAddress.indexOf(":") == -1 && !sAddress.equals("127.0.0.1")) {
						address = sAddress;
						if (!AddressUtil.isPrivateAddress(address)) {
							break;
						}
					}
				}
				if (!address.equals("127.0.0.1") && !AddressUtil.isPrivateAddress(address)) {
					break;
				}
			}
		} catch (Exception ex) {
			// Any exception during enumeration discards a partly found address rather than
			// returning it.
			address = "127.0.0.1";
		}
		return address;
	}

	public final String getName() {
		return name;
	}

	public final String getId() {
		return name;
	}

	public final String getServerHost() {
		if (serverHost.equals("*")) {
			return findLocalAddress();
		} else {
			return serverHost;
		}
	}

	public final String getServerHostRaw() {
		return serverHost;
	}

	public final void setBindHost(String bindHost) {
		this.bindHost = bindHost;
	}

	public final void setPublicHost(String publicHost) {
		this.publicHost = publicHost;
	}

	public final void setRunning(boolean running) {
		this.running = running;
	}

	public final void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public final int getThreadCount() {
		return threadCount;
	}

	public final void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public final void setClientDir(String clientDir) {
		this.clientDir = clientDir;
	}

	public final ProtocolSession getSession() {
		return session;
	}

	public final void setSession(ProtocolSession session) {
		this.session = session;
	}

	public final void setLocalPort(int localPort) {
		this.localPort = localPort;
	}

	public final void setProxyPort(int port) {
		this.proxyPort = port;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final int getRemotePort() {
		return remotePort;
	}

	public final void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}

	public final int getRequestCount() {
		return requestCount.get();
	}

	public final void setRequestCount(int reqCount) {
		requestCount.set(reqCount);
	}

	public final int getErrorCount() {
		return errorCount.get();
	}

	public final void setErrorCount(int errorCount) {
		this.errorCount.set(errorCount);
	}

	/**
	 * Returns the value after incrementing, so the first call on a fresh object returns 1.
	 */
	public final int incrementErrorCount() {
		return errorCount.incrementAndGet();
	}

	public final void resetSequence(int v) {
		sequence.set(0);
	}

	/**
	 * The sequence starts at 0, so the first call returns 1.
	 */
	public final int nextSequence() {
		return sequence.incrementAndGet();
	}

	public final long getStartTime() {
		return startTime.get();
	}

	public final void setStartTime(long time) {
		startTime.set(time);
	}

	public final int getLocalPort() {
		return localPort;
	}

	public final String getPublicHost() {
		if (publicHost.equals("*")) {
			return findLocalAddress();
		} else {
			return publicHost;
		}
	}

	public final String getPublicHostRaw() {
		return publicHost;
	}

	public final int getProxyPort() {
		return proxyPort;
	}

	public final void markClosed(boolean v) {
		this.closed = true;
	}

	public final String getClientDir() {
		return clientDir;
	}

	public final int getBufferSize() {
		return bufferSize;
	}

	public final void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public final boolean isClosed() {
		return closed;
	}

	// Members under the names other callers use. The name is this server's id (the uuid for the
	// local server); request count is the status column (4 = dead); error count is the load
	// (connection numbers); thread count non-zero means "connect again"; buffer size is the
	// HTTP server's maxUPLoadSize. Primary, secondary and tertiary are the three host values
	// as written (address, address_s, address_h).
	public final String getServerName() { return name; }
	public final String getHostName() { return name; }
	public final String getSessionId() { return name; }
	public final String getUuid() { return name; }
	public final String getCounter() { return name; }
	public final int getSmus() { return bufferSize; }
	public final int getStatus() { return requestCount.get(); }
	public final void setState(int state) { requestCount.set(state); }
	public final void setRetryCount(int count) { threadCount = count; }
	public final int incrementLoad() { return errorCount.incrementAndGet(); }
	public final ProtocolSession getProtocolSession() { return session; }
	public final String getPrimaryRef() { return bindHost; }
	/**
	 * Writes the same field as setBindHost, so getBindHost resolves whichever was written last.
	 */
	public final void setPrimary(String host) { bindHost = host; }
	public final String getSecondaryRef() { return publicHost; }
	public final void setSecondary(String host) { publicHost = host; }
	public final String getTertiaryRef() { return serverHost; }
	public final void setTertiary(String host) { serverHost = host; }

}
