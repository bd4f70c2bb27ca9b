/*
 * Handles connection lifecycle events for protocol sessions. It logs them with DelayLoggerTask
 * jobs queued on the shared TaskExecutor, and most of these are skipped when
 * JChatServerConfig.logMode is 3. Remote sessions that close, fail with IO or decoder errors, or
 * go idle are passed to ClientModes.onDisconnect. When a session opens, ConnectionLimiter decides
 * whether it is tracked or refused and closed. Incoming messages are logged and then passed to the
 * base class, where the constructor registers a SessionFilter.
 */
package unnamed;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.traffic.IoFloodException;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

public class ConnectionEventHandler2 extends ConnectionHandlerBase {

	private static final Logger log = Logger.getLogger(ConnectionEventHandler2.class);

	public ConnectionEventHandler2() {
		addFilter(new SessionFilter());
	}

	@Override
	public final void messageReceived(ProtocolSession session, Object message) {
		if( JChatServerConfig.logMode != 3 ) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log), "Message received from [ip:"+session.getSession().getRemoteAddress()+"] -- " + message, 3));
		}
		// The log task is queued before the base class handles the message.
		super.messageReceived(session, message);

	}

	public final void exceptionCaught(ProtocolSession session, Throwable cause) {
		if (cause instanceof IoFloodException) {
			// only every 500th flood exception is logged
			if ( (session.nextId() % 500) == 0 ) {
				TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log), "Connection exception caught ["+session.getSession().getRemoteAddress()+"] -- "+cause, 2));
			}
		} else if (cause instanceof IOException) {
			if( JChatServerConfig.logMode != 3 ) {
				TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log), "Connection exception caught ["+session.getSession().getRemoteAddress()+"] -- "+cause, 2));
			}
			// With logMode 3 the IO error is not logged, but the session is still disconnected.
			ClientModes.onDisconnect(session);

		} else if (cause instanceof ProtocolDecoderException) {
			// A decoder failure disconnects the session and is logged whatever the log mode is.
			ClientModes.onDisconnect(session);
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log), "Connection exception caught ["+session.getSession().getRemoteAddress()+"] -- "+cause, 2));
		} else {
			// Any other cause is only logged, and the session stays open.
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log), "Connection exception caught ["+session.getSession().getRemoteAddress()+"] -- "+cause, 2));
		}

	}

	public final void messageSent(ProtocolSession session, Object message) {
		if( JChatServerConfig.logMode != 3 ) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log), "Message sent ["+session.getSession().getRemoteAddress()+"] -- "+message, 3));
		}
	}

	public final void sessionClosed(ProtocolSession session) {
		
		if( JChatServerConfig.logMode != 3 ) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log), "Connection closed ["+session.getSession().getRemoteAddress()+"]", 3));
		}

		// Runs for every close, so it can follow an onDisconnect that exceptionCaught or
		// sessionIdle already made for the same session, if that session then closes.
		ClientModes.onDisconnect( session );
	}

	public final void sessionCreated(ProtocolSession session) {
		if( JChatServerConfig.logMode != 3 ) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log), "Connection created ["+session.getSession().getRemoteAddress()+"]", 3));
		}
	}

	public final void sessionIdle(ProtocolSession session) {
		String addr = null ;

		try {
			addr = session.getSession().getRemoteAddress().toString();
		}catch( Exception e ) {
			addr = "";
		}

		// idle local connections are kept open
		if ( addr.indexOf( "127.0.0.1" ) == -1 && addr.indexOf( JChatServerConfig.getServerSettings().getPublicHost() ) == -1 ) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log), "Connection idle ["+addr+"]", 2));
			ClientModes.onDisconnect( session );
		}
	}

	public final void sessionOpened(ProtocolSession session) {
		TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log), "Connection opened ["+session.getSession().getRemoteAddress()+"]", 1));
		// Code 0 registers a ConnectionTracker in ConnectionLimiter.sessions. Codes 3 and 4 send
		// ClientModes.modeFour and fall through to close, and any other code closes at once
		// without a message.
		switch (ConnectionLimiter.checkConnectionAllowed(session)) {
		case 0:
			ConnectionLimiter.sessions.put( session, new ConnectionTracker(session) );
			break;
		case 3:
		case 4:
			session.send(ClientModes.modeFour);
			// then closes, as every refusal does
		default:
			session.close(0);
		}
	}

}
