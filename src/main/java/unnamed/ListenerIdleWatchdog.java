/*
 * As a Runnable, it marks the listener running and polls its last-activity time once a second.
 * Once more than twenty seconds pass with no activity, it closes the connection, clears the
 * running flag and returns.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

final class ListenerIdleWatchdog implements Runnable {
    private MsnListener listener;

    ListenerIdleWatchdog(MsnListener connection) {
        this.listener = connection;
    }

    public final void run() {
        listener.running.set(true);
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // still active within the last 20 seconds: keep waiting
                if (System.currentTimeMillis() - listener.lastActivity.get() <= 20000L) {
                    Thread.sleep(1000L);
                    continue;
                }
                listener.connection.close();
                listener.running.set(false);
                return;
            } catch (Exception e) {
                // An interrupt re-sets the thread's interrupt flag so the loop condition ends the
                // run. Other errors, such as a failing close, pause one second before the next
                // check. Both are logged.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                } else {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                }
                TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(MsnListener.LOG), new StringBuilder("im bot msn listener online contact thread error: ").append(e).toString(), 2));
            }
        }
    }
}
