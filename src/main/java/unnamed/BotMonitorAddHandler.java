/*
 * Handles a bot's add-monitor message. It parses "t" as an int and reads "a", finds the chat
 * session through the dispatcher, and adds the member named by "msgr" only when that session's
 * channel is the sending connection; otherwise it only schedules a log entry.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

public class BotMonitorAddHandler implements ActionHandler
{
  private final Logger logger = Logger.getLogger(BotMonitorAddHandler.class);

  public final void handle(ProtocolSession protocolSession, Object message)
  {
    Message2 mm = (Message2) message;
    // A non-numeric "t" makes parseInt throw, and the exception leaves this method.
    int type = Integer.parseInt(mm.getParam("t").getValue());
    String account = mm.getParam("a").getValue();

    ChatSession session =
        JChatServerConfig.getDispatcher().findByIdAndName(type, account);

    if (session != null && session.getChannel().equals(protocolSession))
    {
      session.sendMemberOn(mm.getParam("msgr").getValue());
    }
    else
    {
      TaskExecutor.getInstance().execute(
          new DelayLoggerTask(new LogSource(logger), "Invalid bot message -- add monitor, "
              + "connection close", 0));
    }
  }
}
