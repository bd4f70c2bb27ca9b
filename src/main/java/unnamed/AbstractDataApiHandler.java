/*
 * Base for data API handlers. It gives each subclass its own MimeTypeMap and
 * HttpCacheHeaderWriter, and two static one-byte buffers holding "0" and "1". Its static helpers
 * end a request with 404 or 403. Both helpers put the requested path, plus "?query" when there is
 * one, into the reason phrase and pass the response to the session to send.
 */
package unnamed;

import java.net.URI;

import org.apache.asyncweb.common.HttpRequest;
import org.apache.asyncweb.common.HttpResponseStatus;
import org.apache.asyncweb.common.MutableHttpResponse;
import org.apache.mina.common.IoBuffer;

import com.alsara.core.http.HttpSession;

public abstract class AbstractDataApiHandler implements ActionHandler {

    protected MimeTypeMap store = new MimeTypeMap();
    protected HttpCacheHeaderWriter registry = new HttpCacheHeaderWriter();
    protected static final IoBuffer ZERO_BUFFER = IoBuffer.wrap("0".getBytes());
    protected static final IoBuffer ONE_BUFFER = IoBuffer.wrap("1".getBytes());

    protected static void sendNotFound(HttpSession ctx, HttpRequest request, MutableHttpResponse response) {
        URI uri = request.getRequestUri();
        String path = uri.getPath();
        String query = uri.getQuery();
        // An empty query counts as none. A path of /data/x with query a=1 gives the phrase DataAPI
        // request: "/data/x?a=1", and "/data/x?" gives just "/data/x".
        if (query != null && query.length() > 0) {
            path = new StringBuilder().append(path).append("?").append(query).toString();
        }
        response.setStatus(HttpResponseStatus.NOT_FOUND);
        response.setStatusReasonPhrase(new StringBuilder().append("DataAPI request: \"").append(path).append("\"").toString());

        ctx.send(response);
    }

    protected static void sendForbidden(HttpSession ctx, HttpRequest request, MutableHttpResponse response) {
        URI uri = request.getRequestUri();
        String path = uri.getPath();
        String query = uri.getQuery();
        if (query != null && query.length() > 0) {
            path = new StringBuilder().append(path).append("?").append(query).toString();
        }
        response.setStatus(HttpResponseStatus.FORBIDDEN);
        response.setStatusReasonPhrase(new StringBuilder().append("DataAPI request: \"").append(path).append("\"").toString());

        ctx.send(response);
    }
}
