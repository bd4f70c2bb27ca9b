package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpRequest;

/**
 * The attachment of one auth-URL request on the reactor: the request to send, the handler that
 * gets the reply, the charset of the reply, the url and the state handed back. The first outcome
 * (reply, error, timeout, close) wins; later ones are dropped.
 */
public final class RequestHandler {

	private final HttpRequest request;
	private final ResponseHandler handler;
	private final String charset;
	private final String url;
	private final ConfigState state;
	private final AtomicBoolean done = new AtomicBoolean(false);

	public RequestHandler(HttpRequest request, ResponseHandler handler, String charset, String url,
			ConfigState state) {
		this.request = request;
		this.handler = handler;
		this.charset = charset;
		this.url = url;
		this.state = state;
	}

	public final HttpRequest getRequest() {
		return request;
	}

	public final ResponseHandler getHandler() {
		return handler;
	}

	public final String getCharset() {
		return charset;
	}

	public final String getUrl() {
		return url;
	}

	public final ConfigState getState() {
		return state;
	}

	/** @return true only for the first caller: that one reports the outcome. */
	public final boolean finish() {
		return done.compareAndSet(false, true);
	}
}
