/*
 * Checks once a minute that the registry still knows this server by its configured name. When it
 * does not, it prints the decoded failure message and ends the whole process with status 1. Other
 * errors are logged at level 2 and the loop goes on, while an interrupt restores the flag so that
 * the loop condition ends the thread.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.CompressionUtil;
import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

class ServerManagerThread extends Thread {

	private static final Logger logger = Logger.getLogger(ServerManagerThread.class);

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(60L * 1000L);
				// stop the process once this server is no longer known to the registry
				final ConnectionTarget ss = JChatServerConfig.getRegistry().findSession(
						JChatServerConfig.getServerSettings().getName());
				if (ss == null) {
					System.out.println(CompressionUtil.decode(JChatServerConfig.licenseFailureMessage));
					System.exit(1);
				}
			} catch (final Exception ie) {
				if (ie instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
				TaskExecutor.getInstance().execute(
						new DelayLoggerTask(new LogSource(ServerManagerThread.logger), "Server manager task error:"
								+ ie, 2));
			}
		}
	}
}
