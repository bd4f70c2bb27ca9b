package com.alsara.core.http;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.asyncweb.common.HttpRequest;
import org.apache.asyncweb.common.HttpVersion;
import org.apache.asyncweb.common.MutableHttpResponse;
import org.apache.mina.common.DefaultWriteFuture;
import org.apache.mina.common.IoFutureListener;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.WriteFuture;

import unnamed.Message2;
import unnamed.ProtocolSession;

/**
 * One HTTP connection: the request being served and the way its response goes out. The response
 * gets a Content-Length (StandardResponseFormatter) and the connection is closed after it when the
 * client did not ask to keep it alive. A request left without a response is ended by closing the
 * connection when the handler releases it.
 * <p>
 * Chat messages (Message2) written to it are not sent at once: an HTTP client only gets bytes as
 * the answer to a request, so they are queued here until the chat bridge (HttpChatBridge) answers
 * the next request of that client with them.
 */
public class HttpSession extends ProtocolSession {

	private static final StandardResponseFormatter FORMATTER = new StandardResponseFormatter();

	private volatile HttpRequest request;

	private volatile MutableHttpResponse response;

	private volatile boolean responded;

	private final List<Message2> pending = new ArrayList<Message2>();

	private volatile boolean closing;

	public HttpSession(IoSession session) {
		super(session);
	}

	/** Stores the request now being served; nothing is answered for it yet. */
	public void setRequest(HttpRequest request) {
		this.request = request;
		this.response = null;
		this.responded = false;
	}

	public HttpRequest getRequest() {
		return request;
	}

	/** Only stores the response; it is not written. */
	public void setResponse(MutableHttpResponse response) {
		this.response = response;
	}

	public MutableHttpResponse getResponse() {
		return response;
	}

	/**
	 * Writes the response to the connection, closing the connection once it is written unless the
	 * request asked for keep-alive.
	 */
	public WriteFuture sendResponse(MutableHttpResponse response) {
		FORMATTER.format(response);
		boolean close = !isKeepAlive(request) || (closing && isEmpty());
		if (close && !(response instanceof SequencedHttpResponse)) {
			response.setHeader("Connection", "close");
		}
		this.response = response;
		this.responded = true;
		WriteFuture future = getSession().write(response);
		if (close) {
			future.addListener(IoFutureListener.CLOSE);
		}
		return future;
	}

	public WriteFuture send(MutableHttpResponse response) {
		return sendResponse(response);
	}

	public WriteFuture write(MutableHttpResponse response) {
		return sendResponse(response);
	}

	/**
	 * The handler is done with the request. If it sent no response the connection is closed, so
	 * the client does not wait for one.
	 */
	public void release() {
		if (!responded) {
			getSession().closeOnFlush();
		}
	}

	public void complete() {
		release();
	}

	public void flush() {
		release();
	}

	/** Whether a response was sent for the current request. */
	public boolean isResponded() {
		return responded;
	}

	/** Queues the chat message for the client's next request (see the class comment). */
	@Override
	public WriteFuture write2(Message2 message) {
		synchronized (pending) {
			pending.add(message);
		}
		return DefaultWriteFuture.newWrittenFuture(getSession());
	}

	/**
	 * Closes after the response that carries the queued chat messages (the disconnect notice), or
	 * at once when none are queued.
	 */
	@Override
	public void close(int reason) {
		closing = true;
		if (isEmpty()) {
			super.close(reason);
		}
	}

	private boolean isEmpty() {
		synchronized (pending) {
			return pending.isEmpty();
		}
	}

	/** Takes the chat messages queued so far. */
	public List<Message2> takeMessages() {
		synchronized (pending) {
			List<Message2> taken = new ArrayList<Message2>(pending);
			pending.clear();
			return taken;
		}
	}

	public InetAddress getRemoteAddress() {
		return getRemoteInetAddress();
	}

	private static boolean isKeepAlive(HttpRequest request) {
		if (request == null) {
			return false;
		}
		String connection = request.getHeader("Connection");
		if (request.getProtocolVersion() == HttpVersion.HTTP_1_1) {
			return connection == null || !connection.toLowerCase().contains("close");
		}
		return connection != null && connection.toLowerCase().contains("keep-alive");
	}
}
