package unnamed;

import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * The acceptor of the HTTP server: a MINA socket acceptor whose IoHandler gives every connection
 * its own HttpSession (ServiceHandler -> SessionHandlerFactory3 -> SessionConfigurator, which adds
 * the HTTP codec) and passes the connection's events to the service handler.
 */
public final class HttpTransport extends NioSocketAcceptor {

	private HttpServiceHandler serviceHandler;

	public HttpTransport() {
		super();
		setReuseAddress(true);
		getSessionConfig().setReuseAddress(true);
		getSessionConfig().setSoLinger(-1);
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
		setHandler(ioHandler);
	}
}
