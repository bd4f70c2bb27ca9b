/*
 * Starts each submitted task on its own new daemon thread, so those threads never keep the JVM
 * running.
 */
package unnamed;

import java.util.concurrent.Executor;

final class ThreadPerTaskExecutor implements Executor {
	
	ThreadPerTaskExecutor( NioSocketServer nio ) {
	}
	
	public final void execute(Runnable runnable) {
		Thread t = new Thread(runnable);
		t.setDaemon(true);
		t.start();
	}
}
