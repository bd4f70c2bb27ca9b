package com.alsara.jchat.metadata;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.nio.NHttpConnection;
import org.apache.http.nio.protocol.EventListener;

import unnamed.AuthDispatcher;
import unnamed.RequestHandler;

/**
 * Connection events of the auth-URL reactors. A request that ends without a reply is reported
 * once: an I/O or protocol error gives count 3; a timeout or a close before any reply gives count
 * 10, as a failed connect does (FailureHandler).
 */
public final class AsyncAuthUrlEventListener implements EventListener {

	public final void fatalIOException(IOException ex, NHttpConnection conn) {
		RequestHandler r = this.pending(conn);
		if (r != null) {
			this.execute(new ErrorCallbackTask(this, r.getState(), r.getHandler(), ex));
		}
	}

	public final void fatalProtocolException(HttpException ex, NHttpConnection conn) {
		RequestHandler r = this.pending(conn);
		if (r != null) {
			this.execute(new ErrorCallbackTask(this, r.getState(), r.getHandler(), ex));
		}
	}

	public final void connectionOpen(NHttpConnection conn) {
	}

	public final void connectionClosed(NHttpConnection conn) {
		RequestHandler r = this.pending(conn);
		if (r != null) {
			this.execute(new SuccessCallbackTask(this, r.getState(), r.getHandler()));
		}
	}

	public final void connectionTimeout(NHttpConnection conn) {
		RequestHandler r = this.pending(conn);
		if (r != null) {
			this.execute(new SuccessCallbackTask(this, r.getState(), r.getHandler()));
		}
	}

	private RequestHandler pending(NHttpConnection conn) {
		RequestHandler r = HttpRequestExecutionHandlerImpl.getRequestHandler(conn == null ? null : conn
				.getContext());
		return r != null && r.finish() ? r : null;
	}

	private void execute(Runnable task) {
		AuthDispatcher.getInstance().getExecutor().execute(task);
	}
}
