/*
 * Runs an external command and waits for it to finish. After a ten-second pause it restarts,
 * through the given ChatServer, either the robot (mode 0) or the media server (any other mode).
 * Any exception, including an interrupted wait, is logged instead of thrown.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

final class ProcessRestarter implements Runnable {
	private ChatServer server;

	private final String command;

	private final int restartMode;

	ProcessRestarter(final ChatServer server, String command,
			int restartMode) {
		this.server = server;
		this.command = command;
		this.restartMode = restartMode;
	}

	public final void run() {
		try {

			final Runtime runtime = Runtime.getRuntime();
			final Process sub = runtime.exec(command);

			// Start gobblers for the error and output streams of the process
			final StreamGobbler errorGobbler = new StreamGobbler(sub
					.getErrorStream(), "ERROR");
			// Both output streams are drained on their own threads; otherwise a child whose pipe
			// buffer fills up would block, and waitFor would never return.
			errorGobbler.start();

			final StreamGobbler outGobbler = new StreamGobbler(sub
					.getInputStream(), "STDOUT");
			outGobbler.start();

			sub.waitFor();
			sub.destroy();

			// Waits 10000 ms before restarting.
			Thread.sleep(10000);
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(ChatServer.LOG),
							"Restarting flash chat server sub process",
							2));
			if (restartMode == 0) {
				server.startRobot();
			} else {
				server.startFlashMediaServer();
			}
		} catch (Exception ex) {

			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(ChatServer.LOG),
							"Starting flash chat server sub process error:"
									+ ex, 2));
		}
	}
}
