package unnamed;

import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoFuture;
import org.apache.mina.common.IoFutureListener;

/**
 * Listener for the asynchronous opening of a connection.
 */
final class ConnectListener2 implements IoFutureListener {
  /**
   * SessionConnector notified when the server cannot be reached.
   */
  private ServerManagerTask connector;

  /**
   * The ConnectionTarget holding session state and current statistics.
   */
  private final ConnectionTarget target;

  /**
   * Minimal constructor that allows deferred checking of connection status.
   * @param connector
   * @param target
   */
  ConnectListener2(ServerManagerTask connector, ConnectionTarget target) {
    this.connector = connector;
    this.target = target;
  }

  /**
   * Updates the ConnectionTarget with the connection opening status.
   * @param future
   */
  public final void operationComplete(IoFuture future) {
    ConnectFuture cf = (ConnectFuture) future;
    try {
      if (!cf.isConnected()) {
        this.target.setRetryCount(1); // mark a failure
        this.target.setSession(null);
        if (this.target.getStatus() != 4 &&
            this.target.getRequestCount() >= 6) {
          // give up after 6 requests
          connector.markServerDead(target, "can not connect to the server");
          return;
        }
        return;
      }
      this.target.setStartTime(System.currentTimeMillis());
      this.target.setErrorCount(0);
      ServerManagerTask.sessions.put(String.valueOf(cf.getSession().getId()), target);
    } catch (Exception ignored) {}
  }
}
