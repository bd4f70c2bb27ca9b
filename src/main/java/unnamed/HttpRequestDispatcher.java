/*
 * Looks up a handler by the base part of the request URI path and acts only when it is a
 * FileUploadHandler. It returns true in that case and false otherwise, leaving the request
 * unhandled.
 */
package unnamed;

import org.apache.asyncweb.common.HttpRequest;

import com.alsara.core.http.RequestPath;

public final class HttpRequestDispatcher extends DispatchableHandler {
	@Override
	public final boolean handle(final ProtocolSession session, final Object message) {
		boolean handled = false;
		HttpRequest request = (HttpRequest) message;
		RequestPath path = new RequestPath(request.getRequestUri().getPath());
		String p = path.getBasePath();
		ActionHandler handler = getHandler().find(p);
		if (handler != null && handler instanceof FileUploadHandler) {
			handler.handle(session, message);
			handled = true;
		}

		return handled;
	}
}
