/*
 * Background maintenance thread that wakes every 2000 ms and calls purgeExpired on every ChatGroup
 * returned by getAllGroups, until the thread is interrupted.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

public class HandlerQueueThread extends Thread {

    private static final Logger logger =
            Logger.getLogger(HandlerQueueThread.class);

    public HandlerQueueThread() {
        setName("HandlerQueueMessageAndManagerConnection Thread");
    }

    @Override
	public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                java.lang.Thread.sleep(2000);

                for (ChatGroup ch : ChatGroup.getAllGroups()) {
                    ch.purgeExpired();
                };
            } catch (Exception e) {
                // Restoring the interrupt flag lets the while condition end the loop. Any other
                // exception is only logged, and the next cycle runs as usual.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                final Exception error = e;
                TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("HandlerQueueMessageAndManagerConnection error:").append(error).toString(), 2));
            }
        }
    }
}
