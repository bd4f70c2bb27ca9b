/*
 * Reacts to a finished MINA connect attempt. On failure the UserTask goes to
 * ConnectionManager.processTask. On success the session gets a both-idle time of 10, stores the
 * callback and sends the pending message.
 */
package unnamed;

import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoFuture;
import org.apache.mina.common.IoFutureListener;

final class ConnectListener implements IoFutureListener {
   private ConnectionManager owner;
   private final UserTask callback;
   private final Message2 message;
   
   ConnectListener(ConnectionManager ow, UserTask callback, Message2 message) {
      owner = ow;
      this.callback = callback;
      this.message = message;
   }
   
   public final void operationComplete(IoFuture future) {
      ConnectFuture connect = (ConnectFuture) future;
      ConnectListener that = this;
      if (!connect.isConnected()) {
         ConnectionManager.processTask(that.callback);
      } else {
         connect.getSession().getConfig().setBothIdleTime(10);
         // Kept under the "callback" key so code handling this session later can reach it.
         connect.getSession().setAttribute("callback", that.callback);
         connect.getSession().write(that.message);
      }
   }
}
