package unnamed;

import org.apache.asyncweb.common.HttpRequest;

import com.alsara.core.http.RequestPath;

/**
 * Routes the data-API requests (room list, online status, pushes, previews, chat bridge): the
 * handler registered under the last segment of the path, e.g. "rooms.xml" for
 * /rooms.xml?group=default. File, download and upload handlers are left to their own routers.
 */
public final class DataApiRouter extends DispatchableHandler {
	@Override
	public final boolean handle(ProtocolSession session, Object message) {
		HttpRequest request = (HttpRequest) message;
		String name = new RequestPath(request.getRequestUri().getPath()).getServiceName();
		ActionHandler handler = getHandler().find(name);
		if (handler == null || handler instanceof FileService || handler instanceof DownloadHandler
				|| handler instanceof FileUploadHandler) {
			return false;
		}
		handler.handle(session, message);
		return true;
	}
}
