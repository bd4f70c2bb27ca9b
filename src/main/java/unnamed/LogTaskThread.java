/*
 * Runs in an endless loop that sleeps 20 seconds, then calls tick and purge on every group's
 * server link. Each group has its own try, so one failing group does not stop the rest.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/**
 * Every 20 seconds runs the log work of the server link of every chat group.
 */
public class LogTaskThread extends Thread {
	
	private static final Logger logger = Logger.getLogger(LogTaskThread.class);

	public LogTaskThread() {
		setName("LogTask Thread");
	}
	
	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(20000);
				for (ChatGroup group : ChatGroup.getAllGroups()) {
					try {
						group.getServerLink().tick();
						group.getServerLink().purge();
					} catch (final Exception e) {
						TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "Log task error: " + e, 2));
					}
				}
			} catch (final Exception e) {
				// Restoring the interrupt flag lets the loop condition end the thread after the
				// log entry.
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
				TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "Log task error: " + e, 2));
			}
		}
	}
}
