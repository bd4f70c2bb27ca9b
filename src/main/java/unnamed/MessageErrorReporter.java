package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/**
 * This class is used to log errors that occur while processing messages.
 */
public class MessageErrorReporter {

    private static final Logger log = Logger.getLogger(MessageErrorReporter.class);

    /**
     * Log an error with specific protocol session and error
     * object.
     * 
     * @param session
     *            The protocol session from which error occur.
     * @param messageObject
     *            The error object.
     * @param t
     *            The exception.
     */
    public final void report(final ProtocolSession session,
            final Object messageObject, final Throwable t) {
        // The message object and throwable are appended through String.valueOf. Null becomes
        // "null", and the throwable gives only its toString, not its stack trace.
        StringBuilder errorMsg = new StringBuilder();
        errorMsg.append("Error message processing from :")
				.append(session.getRemoteInetAddress())
				.append(" ,error catched -- ").append(messageObject).append(
						" -- ").append(t);

        // The log write is queued as a DelayLoggerTask on the shared TaskExecutor.
        TaskExecutor.getInstance().execute(
                new DelayLoggerTask(new LogSource(log), errorMsg.toString(),
                        2));
    }
}
