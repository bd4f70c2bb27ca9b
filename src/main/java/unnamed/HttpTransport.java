package unnamed;

import org.apache.mina.common.IoAcceptor;
import org.apache.mina.common.IoHandler;
import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoFilterChainBuilder;
import org.apache.mina.common.DefaultIoFilterChainBuilder;
import org.apache.mina.common.IoServiceListener;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.IoSessionConfig;
import org.apache.mina.common.IoSessionDataStructureFactory;
import org.apache.mina.common.TransportMetadata;
import org.apache.mina.common.WriteFuture;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * The acceptor of the HTTP server: a MINA socket acceptor (NioSocketAcceptor is final, so this one
 * passes every call on to one) whose IoHandler gives every connection its own HttpSession
 * (ServiceHandler -> SessionHandlerFactory3 -> SessionConfigurator, which adds the HTTP codec) and
 * hands the connection's events to the service handler.
 */
public final class HttpTransport implements IoAcceptor {

	private final NioSocketAcceptor acceptor = new NioSocketAcceptor();

	private HttpServiceHandler serviceHandler;

	public HttpTransport() {
		acceptor.setReuseAddress(true);
		acceptor.getSessionConfig().setReuseAddress(true);
		// SO_LINGER off, as NioSocketServer sets its own acceptor
		acceptor.getSessionConfig().setSoLinger(-1);
		acceptor.setBacklog(100);
	}

	public final HttpServiceHandler getServiceHandler() {
		return serviceHandler;
	}

	/**
	 * Installs the handler of HTTP events: a new ServiceHandler becomes this acceptor's IoHandler,
	 * with the service handler as the listener of every session.
	 */
	public final void setServiceHandler(HttpServiceHandler serviceHandler) {
		this.serviceHandler = serviceHandler;
		ServiceHandler ioHandler = new ServiceHandler();
		((SessionHandlerFactory) ioHandler.getFactory()).addListener(serviceHandler);
		acceptor.setHandler(ioHandler);
	}

	/** A null handler keeps the one setServiceHandler installed. */
	public final void setHandler(IoHandler handler) {
		if (handler != null) {
			acceptor.setHandler(handler);
		}
	}

	public final void addListener(IoServiceListener a0) {
		acceptor.addListener(a0);
	}

	public final void bind(Iterable<? extends java.net.SocketAddress> a0) throws java.io.IOException {
		acceptor.bind(a0);
	}

	public final void bind() throws java.io.IOException {
		acceptor.bind();
	}

	public final void bind(java.net.SocketAddress a0) throws java.io.IOException {
		acceptor.bind(a0);
	}

	public final void bind(java.net.SocketAddress a0, java.net.SocketAddress... a1) throws java.io.IOException {
		acceptor.bind(a0, a1);
	}

	public final java.util.Set<WriteFuture> broadcast(Object a0) {
		return acceptor.broadcast(a0);
	}

	public final void dispose() {
		acceptor.dispose();
	}

	public final long getActivationTime() {
		return acceptor.getActivationTime();
	}

	public final int getBothIdleCount() {
		return acceptor.getBothIdleCount();
	}

	public final int getBothIdleTime() {
		return acceptor.getBothIdleTime();
	}

	public final long getBothIdleTimeInMillis() {
		return acceptor.getBothIdleTimeInMillis();
	}

	public final long getCumulativeManagedSessionCount() {
		return acceptor.getCumulativeManagedSessionCount();
	}

	public final java.net.SocketAddress getDefaultLocalAddress() {
		return acceptor.getDefaultLocalAddress();
	}

	public final java.util.List<java.net.SocketAddress> getDefaultLocalAddresses() {
		return acceptor.getDefaultLocalAddresses();
	}

	public final DefaultIoFilterChainBuilder getFilterChain() {
		return acceptor.getFilterChain();
	}

	public final IoFilterChainBuilder getFilterChainBuilder() {
		return acceptor.getFilterChainBuilder();
	}

	public final IoHandler getHandler() {
		return acceptor.getHandler();
	}

	public final int getIdleCount(IdleStatus a0) {
		return acceptor.getIdleCount(a0);
	}

	public final int getIdleTime(IdleStatus a0) {
		return acceptor.getIdleTime(a0);
	}

	public final long getIdleTimeInMillis(IdleStatus a0) {
		return acceptor.getIdleTimeInMillis(a0);
	}

	public final int getLargestManagedSessionCount() {
		return acceptor.getLargestManagedSessionCount();
	}

	public final double getLargestReadBytesThroughput() {
		return acceptor.getLargestReadBytesThroughput();
	}

	public final double getLargestReadMessagesThroughput() {
		return acceptor.getLargestReadMessagesThroughput();
	}

	public final double getLargestWrittenBytesThroughput() {
		return acceptor.getLargestWrittenBytesThroughput();
	}

	public final double getLargestWrittenMessagesThroughput() {
		return acceptor.getLargestWrittenMessagesThroughput();
	}

	public final long getLastBothIdleTime() {
		return acceptor.getLastBothIdleTime();
	}

	public final long getLastIdleTime(IdleStatus a0) {
		return acceptor.getLastIdleTime(a0);
	}

	public final long getLastIoTime() {
		return acceptor.getLastIoTime();
	}

	public final long getLastReadTime() {
		return acceptor.getLastReadTime();
	}

	public final long getLastReaderIdleTime() {
		return acceptor.getLastReaderIdleTime();
	}

	public final long getLastWriteTime() {
		return acceptor.getLastWriteTime();
	}

	public final long getLastWriterIdleTime() {
		return acceptor.getLastWriterIdleTime();
	}

	public final java.net.SocketAddress getLocalAddress() {
		return acceptor.getLocalAddress();
	}

	public final java.util.Set<java.net.SocketAddress> getLocalAddresses() {
		return acceptor.getLocalAddresses();
	}

	public final int getManagedSessionCount() {
		return acceptor.getManagedSessionCount();
	}

	public final java.util.Set<IoSession> getManagedSessions() {
		return acceptor.getManagedSessions();
	}

	public final long getReadBytes() {
		return acceptor.getReadBytes();
	}

	public final double getReadBytesThroughput() {
		return acceptor.getReadBytesThroughput();
	}

	public final long getReadMessages() {
		return acceptor.getReadMessages();
	}

	public final double getReadMessagesThroughput() {
		return acceptor.getReadMessagesThroughput();
	}

	public final int getReaderIdleCount() {
		return acceptor.getReaderIdleCount();
	}

	public final int getReaderIdleTime() {
		return acceptor.getReaderIdleTime();
	}

	public final long getReaderIdleTimeInMillis() {
		return acceptor.getReaderIdleTimeInMillis();
	}

	public final long getScheduledWriteBytes() {
		return acceptor.getScheduledWriteBytes();
	}

	public final long getScheduledWriteMessages() {
		return acceptor.getScheduledWriteMessages();
	}

	public final IoSessionConfig getSessionConfig() {
		return acceptor.getSessionConfig();
	}

	public final IoSessionDataStructureFactory getSessionDataStructureFactory() {
		return acceptor.getSessionDataStructureFactory();
	}

	public final int getThroughputCalculationInterval() {
		return acceptor.getThroughputCalculationInterval();
	}

	public final long getThroughputCalculationIntervalInMillis() {
		return acceptor.getThroughputCalculationIntervalInMillis();
	}

	public final TransportMetadata getTransportMetadata() {
		return acceptor.getTransportMetadata();
	}

	public final int getWriterIdleCount() {
		return acceptor.getWriterIdleCount();
	}

	public final int getWriterIdleTime() {
		return acceptor.getWriterIdleTime();
	}

	public final long getWriterIdleTimeInMillis() {
		return acceptor.getWriterIdleTimeInMillis();
	}

	public final long getWrittenBytes() {
		return acceptor.getWrittenBytes();
	}

	public final double getWrittenBytesThroughput() {
		return acceptor.getWrittenBytesThroughput();
	}

	public final long getWrittenMessages() {
		return acceptor.getWrittenMessages();
	}

	public final double getWrittenMessagesThroughput() {
		return acceptor.getWrittenMessagesThroughput();
	}

	public final boolean isActive() {
		return acceptor.isActive();
	}

	public final boolean isBothIdle() {
		return acceptor.isBothIdle();
	}

	public final boolean isCloseOnDeactivation() {
		return acceptor.isCloseOnDeactivation();
	}

	public final boolean isDisposed() {
		return acceptor.isDisposed();
	}

	public final boolean isDisposing() {
		return acceptor.isDisposing();
	}

	public final boolean isIdle(IdleStatus a0) {
		return acceptor.isIdle(a0);
	}

	public final boolean isReaderIdle() {
		return acceptor.isReaderIdle();
	}

	public final boolean isWriterIdle() {
		return acceptor.isWriterIdle();
	}

	public final IoSession newSession(java.net.SocketAddress a0, java.net.SocketAddress a1) {
		return acceptor.newSession(a0, a1);
	}

	public final void removeListener(IoServiceListener a0) {
		acceptor.removeListener(a0);
	}

	public final void setBothIdleTime(int a0) {
		acceptor.setBothIdleTime(a0);
	}

	public final void setCloseOnDeactivation(boolean a0) {
		acceptor.setCloseOnDeactivation(a0);
	}

	public final void setDefaultLocalAddress(java.net.SocketAddress a0) {
		acceptor.setDefaultLocalAddress(a0);
	}

	public final void setDefaultLocalAddresses(Iterable<? extends java.net.SocketAddress> a0) {
		acceptor.setDefaultLocalAddresses(a0);
	}

	public final void setDefaultLocalAddresses(java.net.SocketAddress a0, java.net.SocketAddress... a1) {
		acceptor.setDefaultLocalAddresses(a0, a1);
	}

	public final void setDefaultLocalAddresses(java.util.List<? extends java.net.SocketAddress> a0) {
		acceptor.setDefaultLocalAddresses(a0);
	}

	public final void setFilterChainBuilder(IoFilterChainBuilder a0) {
		acceptor.setFilterChainBuilder(a0);
	}

	public final void setIdleTime(IdleStatus a0, int a1) {
		acceptor.setIdleTime(a0, a1);
	}

	public final void setReaderIdleTime(int a0) {
		acceptor.setReaderIdleTime(a0);
	}

	public final void setSessionDataStructureFactory(IoSessionDataStructureFactory a0) {
		acceptor.setSessionDataStructureFactory(a0);
	}

	public final void setThroughputCalculationInterval(int a0) {
		acceptor.setThroughputCalculationInterval(a0);
	}

	public final void setWriterIdleTime(int a0) {
		acceptor.setWriterIdleTime(a0);
	}

	public final void unbind(Iterable<? extends java.net.SocketAddress> a0) {
		acceptor.unbind(a0);
	}

	public final void unbind(java.net.SocketAddress a0, java.net.SocketAddress... a1) {
		acceptor.unbind(a0, a1);
	}

	public final void unbind(java.net.SocketAddress a0) {
		acceptor.unbind(a0);
	}

	public final void unbind() {
		acceptor.unbind();
	}
}
