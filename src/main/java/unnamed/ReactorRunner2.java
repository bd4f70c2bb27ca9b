package unnamed;

import org.apache.http.nio.reactor.IOEventDispatch;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/** Runs the reactor of AsyncAuthUrlClient2, as ReactorRunner does for AsyncAuthUrlClient. */
final class ReactorRunner2 implements Runnable {
	private AsyncAuthUrlClient2 server;
	private final IOEventDispatch dispatch;

	public final void run() {
		try {
			this.server.reactor.execute(this.dispatch);
		} catch (Exception e) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(AsyncAuthUrlClient2.LOG),
					"init reactor run thread catched error: " + e, 2));
		}
	}

	ReactorRunner2(AsyncAuthUrlClient2 server, IOEventDispatch dispatch) {
		this.server = server;
		this.dispatch = dispatch;
	}
}
