/*
 * Routes an HTTP request by the service name in its path, falling back to the "fileservice"
 * handler when no handler has that name, and returns true only if a FileService handler ran.
 */
package unnamed;

import org.apache.asyncweb.common.HttpRequest;

import com.alsara.core.http.RequestPath;

public final class RequestRouter extends DispatchableHandler {
	@Override
	public final boolean handle(ProtocolSession pSession,
			Object pRequestMessage) {
		boolean rv = false;
		HttpRequest hr = (HttpRequest) pRequestMessage;
		String path = hr.getRequestUri().getPath();
		RequestPath fn = new RequestPath(path);
		String name = fn.getServiceName();
		ActionHandler handler = getHandler().find(name);
		if (handler == null) {
			handler = getHandler().find("fileservice");
		}
		// A handler found under its own name that is not a FileService is dropped without trying
		// the fallback, so handle returns false.
		if (!(handler instanceof FileService)) {
			handler = null;
		}
		if (handler != null) {
			handler.handle(pSession, pRequestMessage);
			rv = true;
		}
		return rv;
	}
}
