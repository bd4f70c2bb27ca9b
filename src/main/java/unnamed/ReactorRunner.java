/*
 * Runnable that runs the owning client's reactor with the given event dispatch. execute blocks for
 * as long as the reactor runs, and any exception it throws is logged through the task executor
 * instead of ending the thread with an error.
 */
package unnamed;

import org.apache.http.nio.reactor.IOEventDispatch;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

final class ReactorRunner implements Runnable {
	private AsyncAuthUrlClient server;
	private final IOEventDispatch dispatch;
	
	public final void run(){
		try {
			this.server.reactor.execute(this.dispatch);
		}catch (Exception e) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(AsyncAuthUrlClient.logger), "init reactor run thread catched error: " + e,2));
		}
	}
	
	ReactorRunner(AsyncAuthUrlClient server,IOEventDispatch dispatch) {
		this.server = server;
		this.dispatch = dispatch;
	}

}
