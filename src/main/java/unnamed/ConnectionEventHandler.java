/*
 * Handles session events for ConnectionManager. Each session carries a UserTask under the
 * "callback" attribute, and whichever event ends the session first completes that task. A received
 * message is attached to the task as its result before the task is processed. An exception, an
 * idle timeout or a close processes the task with no data. After processing, the session is closed
 * with close(false). Each event is logged through a delayed logger task unless
 * JChatServerConfig.logMode is 3. The created, opened and sent events only log.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

@SuppressWarnings("unchecked")
final class ConnectionEventHandler extends ConnectionHandlerBase {
    private ConnectionManager server;

    ConnectionEventHandler(ConnectionManager o) {
        server = o;
    }

    @Override
	public final void messageReceived(ProtocolSession session, Object message) {
        Message2 msg;

        // The log text is built only inside this check, so when logMode is 3 no string building
        // happens.
        if (JChatServerConfig.logMode != 3) {
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(ConnectionManager.log),
                new StringBuilder().append("Message received [ip:").append(session.getSession().getRemoteAddress()).append("] -- ").append(message).toString(),
                3));
        }

        msg = (Message2) message;
        // removeAttribute takes the task off the session, so a sessionClosed event that follows
        // close() finds nothing under "callback" and does not process the same task again.
        UserTask task = (UserTask) session.getSession().removeAttribute("callback");
        // The reply has to be attached before processTask so the task can see it; the other events
        // skip this step.
        ConnectionManager.setTaskData(task, msg);
        ConnectionManager.processTask(task);
        session.close(false);
    }

    @Override
	public final void exceptionCaught(ProtocolSession session,
        Throwable cause) {
        if (JChatServerConfig.logMode != 3) {
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(ConnectionManager.log),
                new StringBuilder().append("Connection exception caught [").append(session.getSession().getRemoteAddress()).append("] -- ").append(cause).toString(),
                3));
        }

        // This runs the same take-and-process sequence as messageReceived, but the task runs with
        // no reply attached.
        UserTask task = (UserTask) session.getSession().removeAttribute("callback");
        ConnectionManager.processTask(task);
        session.close(false);
    }

    @Override
	public final void messageSent(ProtocolSession session, Object message) {
        if (JChatServerConfig.logMode != 3) {
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(ConnectionManager.log),
                new StringBuilder().append("Message sent [ip:").append(session.getSession().getRemoteAddress()).append("] -- ").append(message).toString(),
                3));
        }
    }

    @Override
	public final void sessionClosed(ProtocolSession session) {
        if (JChatServerConfig.logMode != 3) {
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(ConnectionManager.log),
                new StringBuilder().append("Connection closed [").append(session.getSession().getRemoteAddress()).append("]").toString(),
                3));
        }

        UserTask task = (UserTask) session.getSession().removeAttribute("callback");
        ConnectionManager.processTask(task);
        session.close(false);
    }

    @Override
	public final void sessionCreated(ProtocolSession session) {
        if (JChatServerConfig.logMode != 3) {
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(ConnectionManager.log),
                new StringBuilder().append("Connection created [").append(session.getSession().getRemoteAddress()).append("]").toString(),
                3));
        }
    }

    @Override
	public final void sessionIdle(ProtocolSession session) {
        if (JChatServerConfig.logMode != 3) {
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(ConnectionManager.log),
                new StringBuilder().append("Connection idle [").append(session.getSession().getRemoteAddress()).append("]").toString(),
                3));
        }

        // An idle session is treated as an exchange that got no answer: its pending task is
        // processed without a reply, and the session is closed.
        UserTask task = (UserTask) session.getSession().removeAttribute("callback");
        ConnectionManager.processTask(task);
        session.close(false);
    }

    @Override
	public final void sessionOpened(ProtocolSession session) {
        if (JChatServerConfig.logMode != 3) {
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(ConnectionManager.log),
                new StringBuilder().append("Connection opened [").append(session.getSession().getRemoteAddress()).append("]").toString(),
                3));
        }
    }
}
