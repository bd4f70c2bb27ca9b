package com.alsara.jchat.metadata;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.nio.protocol.HttpRequestExecutionHandler;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import unnamed.AuthDispatcher;
import unnamed.RequestHandler;

/**
 * Sends the one GET of an auth-URL request (the unnamed.RequestHandler attached to the connection)
 * and hands the reply body to its ResponseHandler: processResponse(body, content type, charset,
 * state), then onResult(state, null) on the AuthDispatcher pool (onResult(state, error) when the
 * body cannot be read or decoded).
 */
public final class HttpRequestExecutionHandlerImpl implements HttpRequestExecutionHandler {

	/** Context attribute holding the RequestHandler of the connection. */
	public static final String REQUEST_HANDLER = "auth-url.request-handler";

	private static final String REQUEST_SENT = "auth-url.request-sent";

	public final void initalizeContext(HttpContext context, Object attachment) {
		context.setAttribute(REQUEST_HANDLER, attachment);
	}

	public final HttpRequest submitRequest(HttpContext context) {
		Object attachment = context.getAttribute(REQUEST_HANDLER);
		if (!(attachment instanceof RequestHandler) || context.getAttribute(REQUEST_SENT) != null) {
			return null;
		}
		context.setAttribute(REQUEST_SENT, Boolean.TRUE);
		return ((RequestHandler) attachment).getRequest();
	}

	public final void handleResponse(HttpResponse response, HttpContext context) throws IOException {
		Object attachment = context.getAttribute(REQUEST_HANDLER);
		if (!(attachment instanceof RequestHandler)) {
			return;
		}
		RequestHandler request = (RequestHandler) attachment;
		if (!request.finish()) {
			return;
		}
		Exception error = null;
		try {
			HttpEntity entity = response.getEntity();
			byte[] body = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
			String contentType = entity == null || entity.getContentType() == null ? "" : entity.getContentType()
					.getValue();
			String charset = request.getCharset();
			if (charset == null || charset.trim().length() == 0) {
				charset = entity == null ? null : EntityUtils.getContentCharSet(entity);
				if (charset == null) {
					charset = "UTF-8";
				}
			}
			request.getHandler().processResponse(body, contentType, charset.trim(), request.getState());
		} catch (Exception e) {
			error = e;
		}
		AuthDispatcher.getInstance().getExecutor().execute(
				new FailureCallbackTask(this, request.getHandler(), request.getState(), error));
	}

	public final void finalizeContext(HttpContext context) {
	}

	static RequestHandler getRequestHandler(HttpContext context) {
		Object attachment = context == null ? null : context.getAttribute(REQUEST_HANDLER);
		return attachment instanceof RequestHandler ? (RequestHandler) attachment : null;
	}
}
