/*
 * Runs IM invitation tasks on one shared pool whose core size is imInvitationHandleWorkers capped
 * at 5.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.alsara.core.util.NamedThreadFactory;
import com.alsara.jchat.JChatServerConfig;

public final class ImInvitationExecutor {
  
  /**
   * The work queue has no bound, so ThreadPoolExecutor never grows past the core size. Idle
   * threads above core would time out after 300 seconds.
   */
  private final ExecutorService executor = new ThreadPoolExecutor(
      JChatServerConfig.imInvitationHandleWorkers < 5 ? JChatServerConfig.imInvitationHandleWorkers
          : 5, JChatServerConfig.imInvitationHandleWorkers, 300, TimeUnit.SECONDS,
      new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("im inviation thread"));

  public final void execute(Runnable command) {
    executor.execute(command);
  }
}
