/*
 * Answers a connection-info request only for a connection still registered in
 * ConnectionLimiter.sessions. The entry is removed, a clone of the request is filled with license
 * data and the elapsed time since server start, the clone is written back, and the connection is
 * closed after flushing.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

public class ConnectionInfoHandler implements ActionHandler {

    private final Logger LOG = Logger.getLogger(ConnectionInfoHandler.class);

    public final void handle(ProtocolSession connection, Object message) {
        // remove returns null when the connection was never registered or was already answered, so
        // each registration serves at most one request.
        if (ConnectionLimiter.sessions.remove(connection) == null) {
            // invalid connection, just close
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new com.alsara.core.util.LogSource(LOG), new StringBuilder()
                            .append("Error connection Info command -- ").append(connection.getSession()).toString(), 0));
            connection.close(0);
            return;
        }
        Message2 msg = (Message2) message;
        Message2 event = msg.clone();
        event = JChatServerConfig.getLicense().fillEvent(event, JChatServerConfig.getLicense().currentEntry());
        event.addParam("ut", String.valueOf(System.currentTimeMillis() - JChatServerConfig.startTime));
        connection.write2(event);
        connection.closeAfterFlush();
    }

}
