package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.apache.asyncweb.common.DefaultHttpResponse;
import org.apache.asyncweb.common.HttpResponseStatus;
import org.apache.log4j.Logger;

import com.alsara.core.http.HttpSession;
import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/**
 * Serves one HTTP request: offers it to each router of the chain in turn until one handles it.
 * A request that no router takes gets 404; a handler that fails gets 500 when it had not answered
 * yet. Either way the connection then closes.
 */
public final class HttpRequestHandler extends ConnectionHandlerBase {

	private static final Logger logger = Logger.getLogger(HttpRequestHandler.class);

	private final List<DispatchableHandler> chain = new ArrayList<DispatchableHandler>();

	public HttpRequestHandler() {
		super();
	}

	public final List<DispatchableHandler> getChain() {
		return chain;
	}

	@Override
	public final void handle(ProtocolSession session, Object message) {
		HttpSession http = (HttpSession) session;
		try {
			for (DispatchableHandler router : chain) {
				if (router.handle(session, message)) {
					return;
				}
			}
			reply(http, HttpResponseStatus.NOT_FOUND);
		} catch (RuntimeException ex) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger), "HTTP request failed: " + ex, 2));
			if (!http.isResponded() && http.isConnected()) {
				reply(http, HttpResponseStatus.INTERNAL_SERVER_ERROR);
			}
		}
	}

	private static void reply(HttpSession http, HttpResponseStatus status) {
		DefaultHttpResponse response = new DefaultHttpResponse();
		response.setStatus(status);
		response.setHeader("Connection", "close");
		http.sendResponse(response).addListener(org.apache.mina.common.IoFutureListener.CLOSE);
	}
}
