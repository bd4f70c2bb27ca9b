/*
 * Background thread that, every 20 seconds, snapshots the trackers in ConnectionLimiter.sessions
 * and lets each one check its own timeout against a single shared timestamp.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

import org.apache.log4j.Logger;

public class ManagerConnectionTask extends Thread {
  private static final Logger log = Logger.getLogger(ManagerConnectionTask.class);

  public ManagerConnectionTask() {
    setName("ManagerConnectionTask Thread");
  }

  public void run() {

    // An interrupt during the sleep restores the flag, so the loop ends after logging. Other
    // exceptions are logged and the next round runs as usual.
    while (!Thread.currentThread().isInterrupted()) {
      try {
        Thread.sleep(1000 * 20l);
        // Copying the values to an array lets the map change while the trackers are checked.
        ConnectionTracker[] clients = ConnectionLimiter.sessions.values().toArray(new ConnectionTracker[] {});
        long nowTime = System.currentTimeMillis();
        for (ConnectionTracker f : clients) {
          f.checkTimeout(nowTime);
        }
      } catch (Exception e) {
        if (e instanceof InterruptedException) {
          Thread.currentThread().interrupt();
        }
        TaskExecutor.getInstance().execute(
            new DelayLoggerTask(new LogSource(log), 
                ("ManagerConnectionTask error:" + e),
                2));
      }
    }
  }

}
