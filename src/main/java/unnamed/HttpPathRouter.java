/*
 * Routes an HTTP request by RequestPath's root of the URI path. The handler registered for that
 * root runs only when it is a DownloadHandler, and the result tells the caller whether the request
 * was taken.
 */
package unnamed;

import org.apache.asyncweb.common.HttpRequest;

import com.alsara.core.http.RequestPath;

/**
 * This handler will dispatch http messages into some detail http handlers.
 */
public final class HttpPathRouter extends DispatchableHandler {

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean handle(final ProtocolSession protocolSession, final Object object) {

        boolean handled = false;
        HttpRequest request = (HttpRequest) object;
        String uri = request.getRequestUri().getPath();
        RequestPath requestPath = new RequestPath(uri);
        String sRoot = requestPath.getRoot();
        ActionHandler routedHandler = getHandler().find(sRoot);
        // A handler of any other type is not invoked, and the method returns false.
        if (routedHandler != null) {
            if (routedHandler instanceof DownloadHandler) {
                routedHandler.handle(protocolSession, object);
                handled = true;
            }
        }

        return handled;
    }
}
