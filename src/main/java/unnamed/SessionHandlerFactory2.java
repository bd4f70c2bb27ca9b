/*
 * Gives each IoSession its own SessionFilterSetup, which wraps the session in a
 * FilteredSessionWriter together with the inherited sessions, listeners and config. getHandler and
 * createHandler both return a new instance from the same builder.
 */
package unnamed;

import org.apache.mina.common.IoSession;
import org.apache.mina.handler.multiton.SingleSessionIoHandler;

/**
 * Factory class for creating SessionFilterSetup objects.
 */
final class SessionHandlerFactory2 extends SessionHandlerFactory
{
  private SessionFilterSetup createHandler2(IoSession session)
  {
    // The last constructor argument is always null here.
    return new SessionFilterSetup(new FilteredSessionWriter(session, getSessions()),
                                  getListeners(),
                                  getConfig(),
                                  null);
  }

  @Override
  public final SingleSessionIoHandler getHandler(IoSession session)
  {
    return createHandler2(session);
  }

  @Override
  public final AbstractFilterInitializer createHandler(IoSession session)
  {
    return createHandler2(session);
  }

}
