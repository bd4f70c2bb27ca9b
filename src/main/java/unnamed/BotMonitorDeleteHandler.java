/*
 * Counterpart of the add-monitor handler for removal. It parses "t" and reads "a", looks up the
 * chat session through the dispatcher, and removes the member named by "msgr" only when that
 * session belongs to the connection that sent the message. A missing session or a channel mismatch
 * only schedules a log entry.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

/**
 * <p>
 * <b>Purpose:</b> This class handles a bot's delete monitor message.
 * </p>
 */

public final class BotMonitorDeleteHandler implements ActionHandler
{

  private final Logger logger = Logger.getLogger(BotMonitorDeleteHandler.class);

  /**
   * Creates a <code>BotMonitorDeleteHandler</code> instance.
   */
  public BotMonitorDeleteHandler()
  {}

  /**
   * @see ActionHandler#handleMessage(ProtocolSession,Object)
   */
  @SuppressWarnings("unchecked")
  public final void handle(ProtocolSession protocolSession, Object message)
  {
    final ChatSession session;

    Message2 mm = (Message2) message;

    int type = Integer.parseInt(mm.getParam("t").getValue());
    String account = mm.getParam("a").getValue();

    session =
        JChatServerConfig.getDispatcher().findByIdAndName(type, account);

    // Comparing the channel with protocolSession stops one connection from changing a session
    // bound to another.
    if (session != null && session.getChannel().equals(protocolSession))
    {
      // The false flag is passed unchanged to removeMember.
      session.removeMember(mm.getParam("msgr").getValue(), false);
    }
    else
    {
      // Only a log task is scheduled here; this method itself leaves protocolSession open.
      TaskExecutor.getInstance().execute(
          new DelayLoggerTask(new LogSource(logger), "Invalid bot message -- del monitor, "
              + "connection close", 0));
    }
  }
}
