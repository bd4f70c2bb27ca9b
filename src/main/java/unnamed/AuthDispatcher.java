/*
 * Sends an authentication URL to one of two asynchronous fetchers and holds one shared thread
 * pool. Pool threads get their names from the given factory, and idle threads above the core size
 * of 5 end after 300 seconds.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.alsara.core.util.NamedThreadFactory;

public final class AuthDispatcher {

	private static final AuthDispatcher INSTANCE = new AuthDispatcher();
	private final ExecutorService executor;

	public static AuthDispatcher getInstance() {
		return INSTANCE;
	}

	public AuthDispatcher() {
		this.executor = new ThreadPoolExecutor(5, 10, 300L, TimeUnit.SECONDS, new LinkedBlockingQueue(),
				new NamedThreadFactory("url authentication dispatcher thread"));
	}

	public static void dispatch(final String userName, final String authUrl, final ResponseHandler callback,
			final ConfigState matrix) {
		if (authUrl.startsWith("https")) {
			AsyncAuthUrlClient.getInstance().fetchUrl(userName, authUrl, callback, matrix);
		} else {
			AsyncAuthUrlClient2.getInstance().fetch(userName, authUrl, callback, matrix);
		}
	}

	public final ExecutorService getExecutor() {
		return this.executor;
	}
}
