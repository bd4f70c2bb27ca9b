/*
 * Accepts a bot command only when the bot found by numeric id "t" and name "a" is bound to the
 * same channel as the sending session; otherwise it logs the request and drops it. When they
 * match, the "msgr" value goes to that bot's sendMemberEnable.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

/**
 * BotMessage
 */
public class BotMessageHandler2 implements ActionHandler {

    private final Logger logger = Logger.getLogger(BotMessageHandler2.class);

    public final void handle(ProtocolSession session, Object message) {
        Message2 botcom = (Message2) message;
        // A non-numeric "t" makes parseInt throw a NumberFormatException out of handle.
        int botid = Integer.parseInt(botcom.getParam("t").getValue());
        String pin = botcom.getParam("a").getValue();
        ChatSession br;
        if (((br = JChatServerConfig.getDispatcher().findByIdAndName(botid, pin)) == null) ||
                (!br.getChannel().equals(session))) {
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(
                    logger), "Invalid bot message -- enable monitor, connection close", 0));

            return;
        }
        br.sendMemberEnable(botcom.getParam("msgr").getValue());
    }
}
