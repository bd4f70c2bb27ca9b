/*
 * Tracks connections to other servers in the shared ServerManagerTask.sessions map, keyed by the
 * string form of each connection's session id. When a connection opens, the listener sends an "SI"
 * message carrying this server's session id. Each incoming "SP" message refreshes the matching
 * ConnectionTarget's start time and error count, and when its request count is 4 the owner's
 * server manager is told to update that target's state. Close, idle and exception events all go
 * through removeSession, which closes the connection and detaches the target.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

/**
 * <p>
 * <b>Purpose:</b> This class listens to server connection events and tracks the connected
 * server sessions.
 * </p>
 */

final class ClientSessionListener extends ConnectionHandlerBase
{

  /**
   * Used only to reach owner.serverManager when an SP message arrives.
   */
  private ServerManagerTask owner;

  /**
   * Creates a <code>ClientSessionListener</code> instance.
   * 
   * @param owner
   *          the owning server manager task
   */
  ClientSessionListener(ServerManagerTask owner)
  {
    super();
    this.owner = owner;
  }

  /**
   * @see ConnectionHandlerBase#messageReceived(ProtocolSession,Object)
   */
  @Override
  public final void messageReceived(ProtocolSession protocolSession, Object message)
  {
    int errors;
    ConnectionTarget sd;
    Message2 mm;

    // Traffic logging is skipped when logMode is 3.
    if (JChatServerConfig.logMode != 3)
    {
      TaskExecutor.getInstance().execute(
          new DelayLoggerTask(new LogSource(ServerManagerTask.logger),
              "Message received from [ip:" + protocolSession.getSession().getRemoteAddress()
                  + "] -- "
                  + message,
              3));
    }

    // The key must match how entries were stored: String.valueOf of the numeric session id, so id
    // 42 looks up "42".
    sd =
        (ConnectionTarget) ServerManagerTask.sessions.get(String.valueOf(protocolSession
            .getSession().getId()));

    if (sd != null)
    {
      // Rebinding on every message keeps the target pointing at the current ProtocolSession.
      sd.setSession(protocolSession);

      mm = (Message2) message;

      if (mm.getName().equals("SP"))
      {
        // A non-numeric "uns" makes parseInt throw before the start time and error count are
        // updated.
        errors = Integer.parseInt(mm.getParam("uns").getValue());
        sd.setStartTime(System.currentTimeMillis());
        sd.setErrorCount(errors);

        // The state update to 1 happens only when the request count is exactly 4.
        if (sd.getRequestCount() == 4)
        {
          this.owner.serverManager.updateSessionState(1, sd.getName());
        }
      }
    }
  }

  /**
   * @see ConnectionHandlerBase#exceptionCaught(ProtocolSession, Throwable)
   */
  public final void exceptionCaught(ProtocolSession protocolSession, Throwable cause)
  {
    // Any error on the connection is treated like a disconnect.
    this.removeSession(protocolSession);
  }

  /**
   * @see ConnectionHandlerBase#messageSent(ProtocolSession, Object)
   */
  public final void messageSent(ProtocolSession protocolSession, Object message)
  {
    if (JChatServerConfig.logMode != 3)
    {
      TaskExecutor.getInstance().execute(
          new DelayLoggerTask(new LogSource(ServerManagerTask.logger), "Message sent ["
              + protocolSession.getSession().getRemoteAddress() + "] -- " + message, 3));
    }
  }

  /**
   * @see ConnectionHandlerBase#sessionClosed(ProtocolSession)
   */
  public final void sessionClosed(ProtocolSession protocolSession)
  {
    this.removeSession(protocolSession);
  }

  /**
   * @see ConnectionHandlerBase#sessionOpened(ProtocolSession)
   */
  public final void sessionOpened(ProtocolSession protocolSession)
  {
    // The peer accepts SI only as the first message of a new connection.
    sendSessionInfo(protocolSession);
  }

  /**
   * @see ConnectionHandlerBase#sessionIdle(ProtocolSession)
   */
  public final void sessionIdle(ProtocolSession protocolSession)
  {
    this.removeSession(protocolSession);
  }

  /**
   * The message carries only this server's session id, under "sid".
   */
  public final void sendSessionInfo(ProtocolSession protocolSession)
  {
    Message2 mm = new Message2("SI");

    mm.addParam("sid", JChatServerConfig.getServerSettings().getSessionId());

    protocolSession.write(mm);
  }

  /**
   * Static, so it works only on the shared map and never on this listener's owner.
   */
  private static void removeSession(final ProtocolSession ib)
  {
    // Disconnect the session
    ib.close(0);

    // The entry is removed after the close; if a previous close, idle or error event already
    // removed it, the null result skips the reset below.
    ConnectionTarget sd =
        (ConnectionTarget) ServerManagerTask.sessions.remove(String.valueOf(ib.getSession()
            .getId()));

    if (sd != null)
    {
      // The thread count goes back to 1 and the session reference is cleared, so the target no
      // longer points at the closed connection.
      sd.setThreadCount(1);
      sd.setSession(null);
    }
  }
}
