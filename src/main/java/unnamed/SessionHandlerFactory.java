/*
 * Supplies MINA with one handler per session: getHandler just calls the abstract createHandler,
 * which subclasses implement. It also carries a list of EventListeners and a list of sessions. The
 * getters return the lists themselves, and setSessions replaces the sessions list outright.
 */
package unnamed;

import org.apache.mina.filter.firewall.ConnectionThrottleFilter;
import java.util.ArrayList;

import org.apache.mina.common.IoSession;
import org.apache.mina.handler.multiton.SingleSessionIoHandler;
import org.apache.mina.handler.multiton.SingleSessionIoHandlerFactory;

public abstract class SessionHandlerFactory implements SingleSessionIoHandlerFactory {
   private ConnectionThrottleFilter config;
   private ArrayList listeners;
   private ArrayList sessions;

   
   public final ConnectionThrottleFilter getConfig() {
      return config;
   }
   
   public final void addListener(EventListener listener) {
      listeners.add(listener);
   }
   
   public final ArrayList getListeners() {
      return listeners;
   }
   
   public final ArrayList getSessions() {
      return sessions;
   }
   
   public final void setSessions(ArrayList connections) {
      sessions = connections;
   }
   
   public SessionHandlerFactory() {
      listeners = new ArrayList();
      sessions = new ArrayList();
   }
   
   public abstract AbstractFilterInitializer createHandler(IoSession session);
   
   /**
    * Called by MINA for each new session; the returned handler serves that session alone.
    */
   public SingleSessionIoHandler getHandler(IoSession session) {
      return createHandler(session);
   }
}
