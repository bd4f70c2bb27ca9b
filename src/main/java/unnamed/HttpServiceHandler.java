/*
 * Front handler for HTTP connections. Each decoded request is stored on the HttpSession and passed
 * to the HttpRequestHandler that the constructor sets as next. Errors become either a response
 * attached to the session or a disconnect, depending on their kind. Opening a session registers a
 * ConnectionTracker in ConnectionLimiter.sessions, and closing one calls ClientModes.onDisconnect.
 */
package unnamed;

import java.io.IOException;

import org.apache.asyncweb.common.DefaultHttpResponse;
import org.apache.asyncweb.common.HttpRequest;
import org.apache.asyncweb.common.HttpRequestDecoderException;
import org.apache.asyncweb.common.HttpResponseStatus;
import org.apache.asyncweb.common.HttpVersion;
import org.apache.asyncweb.common.MutableHttpResponse;
import org.apache.log4j.Logger;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.traffic.IoFloodException;

import com.alsara.core.http.HttpSession;
import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/**
 * HTTP server handler concrete class.
 * 
 */
public class HttpServiceHandler extends ConnectionHandlerBase {
    private static final Logger logger = Logger.getLogger(HttpServiceHandler.class);

    public HttpServiceHandler() {
        super();
        super.setNext(new HttpRequestHandler());
    }

    @Override
    public final void messageReceived(ProtocolSession session, Object message) {
        // With no next handler the message is dropped. Otherwise the request is stored on the
        // session before forwarding, so downstream handlers can read it from there.
        if (getNext() == null) {
            return;
        }
        ((HttpSession) session).setRequest((HttpRequest) message);
        getNext().messageReceived(session, message);
    }

    /**
     * The routers (DispatchableHandler) that the requests are offered to, in order.
     */
    public final java.util.List<DispatchableHandler> getChain() {
        // This casts the next handler, so it works only while next is an HttpRequestHandler. Any
        // other type makes it throw ClassCastException.
        return ((HttpRequestHandler) getNext()).getChain();
    }

    public final void messageSent(ProtocolSession session, Object message) {
        // nothing
    }

    public final void exceptionCaught(ProtocolSession session, Throwable cause) {
        MutableHttpResponse res = null;

        // Decoder failures get the decoder's own status, or 400 when the exception carries none,
        // and the session is disconnected as well.
        if (cause instanceof ProtocolDecoderException) {
            HttpResponseStatus status;
            if (cause instanceof HttpRequestDecoderException) {
                status = ((HttpRequestDecoderException) cause).getResponseStatus();
            } else {
                status = HttpResponseStatus.BAD_REQUEST;
            }
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogSource(logger), "Bad request:" + cause, 0));
            res = new DefaultHttpResponse();
            res.setProtocolVersion(HttpVersion.HTTP_1_1);
            res.setStatus(status);
            ClientModes.onDisconnect(session);
        } else if (!(cause instanceof IoFloodException) && cause instanceof IOException) {
            // no response is sent for I/O errors
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogSource(logger), "IOException on HTTP connection"
                            + cause, 0));
            // Plain I/O errors disconnect without a response. Flood exceptions fall through to the
            // last branch and get a 500 without a disconnect.
            ClientModes.onDisconnect(session);
        } else {
            res = new DefaultHttpResponse();
            res.setProtocolVersion(HttpVersion.HTTP_1_1);
            res.setStatus(HttpResponseStatus.INTERNAL_SERVER_ERROR);
            TaskExecutor.getInstance().execute(
                    new DelayLoggerTask(new LogSource(logger),
                            "Unexpected exception from a service." + cause, 0));
        }
        // The response is only attached to the session. For plain I/O errors res stays null and
        // nothing is attached.
        if (res != null) {
            ((HttpSession) session).setResponse(res);
        }
    }

    public final void sessionCreated(ProtocolSession session) {
        // nothing
    }

    /**
     * The tracker is keyed by the session itself.
     */
    public final void sessionOpened(ProtocolSession session) {
        // pending until its first chat message (Init over /chat), as on the XML socket
        ConnectionLimiter.sessions.put(session, new ConnectionTracker(session));
    }

    public final void sessionIdle(ProtocolSession session) {
        // nothing
    }

    public final void sessionClosed(ProtocolSession session) {
        // Closing runs the same disconnect path used for bad requests.
        ClientModes.onDisconnect(session);
    }

}
