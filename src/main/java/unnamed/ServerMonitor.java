/*
 * Runs as a monitor that, every 60 seconds, logs at level 3 the server acceptor's traffic
 * counters, the state of the live threads and the heap figures. Each line is handed to
 * TaskExecutor as a DelayLoggerTask rather than written directly.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.FCServer;

import org.apache.log4j.Logger;
import org.apache.mina.common.IoAcceptor;

public class ServerMonitor implements Runnable {
  private static Logger log = Logger.getLogger(ServerMonitor.class);
  
  public void run() {
    // The loop ends once the thread is interrupted. An interrupt during the sleep is caught, the
    // flag is restored and logged, and the loop exits.
    for (; !Thread.currentThread().isInterrupted();) {
      try {        
        Thread.sleep(60000L);
        
        // With no server or no acceptor, only the traffic line is skipped; thread and memory
        // figures are still logged.
        if (FCServer.getServer() != null) {
          IoAcceptor acceptor = FCServer.getServer().getEngine().getAcceptor();
          if (acceptor != null) {
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log), 
                new StringBuilder().append("Traffic info: WrittenMessages -- ")
                .append(acceptor.getWrittenMessages()).append(" -- WrittenBytes -- ")
                .append(acceptor.getWrittenBytes()).append(" -- ScheduledWriteMessages -- ")
                .append(acceptor.getScheduledWriteMessages()).append(" -- ScheduledWriteBytes -- ")
                .append(acceptor.getScheduledWriteBytes()).append(" -- ReadBytesThroughput -- ")
                .append(acceptor.getReadBytesThroughput()).append(" -- ReadMessagesThroughput -- ")
                .append(acceptor.getReadMessagesThroughput()).append(" -- WrittenBytesThroughput -- ")
                .append(acceptor.getWrittenBytesThroughput()).append(" -- WrittenMessagesThroughput -- ")
                .append(acceptor.getWrittenMessagesThroughput()).toString(), 3));
          }
        }
        logThreadStates();
        
        // Used memory is total minus free. For example, total 512 MB with 200 MB free logs 312 MB
        // used, while max is the ceiling the heap may grow to.
        Runtime runtime = Runtime.getRuntime(); 
        long total = runtime.totalMemory(); 
        long free = runtime.freeMemory(); 
        long max = runtime.maxMemory();
        TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log), 
            new StringBuilder().append("Total mem: ").append(total)
            .append(" ---- Free mem: ").append(free)
            .append(" ---- Max mem: ").append(max)
            .append(" ---- Used mem: ").append(total - free).toString(), 3));
      } catch (Exception e) {
        if (e instanceof InterruptedException) {
          Thread.currentThread().interrupt();
        }
        TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log), 
            new StringBuilder().append("ServerMonitor exception caught: ")
            .append(e).toString(), 2));
      }
    }
  }
  
  /**
   * The array is sized from activeCount's estimate. enumerate fills at most that many slots, and
   * leftover slots stay null and are skipped. The count logged is the array length, not the number
   * of threads filled in. Threads in WAITING are left out, while TIMED_WAITING and BLOCKED threads
   * are listed.
   */
  private static void logThreadStates() {
    Thread[] ts = new Thread[Thread.activeCount()];
    Thread.enumerate(ts);
    TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log), 
        new StringBuilder().append("Active thread count:").append(ts.length).toString(), 3));
    for (Thread t : ts) {
      if (t != null && t.getState() != Thread.State.WAITING) {
        TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log), 
            new StringBuilder().append(t.getName()).append(
            " thread state: ").append(t.getState()).toString(), 3));
      }
    }
  }

}
