/*
 * Outgoing MINA NIO socket client. The constructor builds a connector, adds an ordered thread-pool
 * filter for its events and sets the handler; after that, connect may be called repeatedly.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.apache.mina.common.DefaultIoFilterChainBuilder;
import org.apache.mina.common.IoConnector;
import org.apache.mina.common.IoHandler;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.executor.OrderedThreadPoolExecutor;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import com.alsara.core.util.NamedThreadFactory;

public final class SocketClient {

	private IoConnector connector;

	

	public SocketClient(IoHandler handler) {
		// Default pool: no core threads and at most five.
		this(0, 5, handler);
	}

	public SocketClient(int corePoolSize, int maximumPoolSize,
			IoHandler handler) {
		// Connector with five I/O processors.
		connector = new NioSocketConnector(5);
		final DefaultIoFilterChainBuilder chain = connector.getFilterChain();

		// Thread pool that handles the connector's I/O events
		final OrderedThreadPoolExecutor pool = new OrderedThreadPoolExecutor(
				corePoolSize,
				maximumPoolSize,
				300L, TimeUnit.SECONDS,
				new NamedThreadFactory());

		// Mina filter
		final ExecutorFilter filter = new ExecutorFilter(pool);
		// The executor filter runs handler events on the pool. The ordered executor keeps each
		// session's events in order, and idle threads end after 300 seconds.
		chain.addLast("threadPool", filter);

		connector.setHandler(handler);
	}
	



	/**
	 * Connecting is asynchronous: the returned object is the connector's ConnectFuture, which must
	 * complete before the session is usable.
	 */
	public final Object connect(String host, int port) {
		final InetSocketAddress address = new InetSocketAddress(host,
				port);
		return connector.connect(address);
	}


}
