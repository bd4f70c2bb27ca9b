package unnamed;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.asyncweb.common.DefaultHttpResponse;
import org.apache.asyncweb.common.HttpRequest;
import org.apache.asyncweb.common.HttpResponseStatus;
import org.apache.mina.common.IoBuffer;

import com.alsara.core.http.HttpSession;

/**
 * The chat protocol over HTTP, for clients that can't keep the XML socket: each request carries
 * zero or more chat messages, the same XML as on the socket (0-terminated), in its body or in the
 * "xml" parameter; each is handed, with the HttpSession as its connection, to the handler of the
 * socket's messages (setMessageHandler). A "sid" request parameter is added to the messages that
 * lack one: the chat handlers know an HTTP user by its sid (InitCommandHandler,
 * AbstractRequestHandler.findUser, which takes it off the message so that it is not relayed). The answer (text/xml) carries every message written to this
 * connection since its last request, each 0-terminated, so a request without messages is a poll.
 * The user's session lives on the connection: the client keeps it open (HTTP/1.1 keep-alive);
 * closing it logs the user out (HttpServiceHandler.sessionClosed).
 */
public final class HttpChatBridge implements ActionHandler {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static volatile EventListener messageHandler;

	/** Sets the handler the chat messages go to: the one the XML socket hands its messages to. */
	public static void setMessageHandler(EventListener handler) {
		messageHandler = handler;
	}

	public static EventListener getMessageHandler() {
		return messageHandler;
	}

	private final HttpCacheHeaderWriter cacheHeaders = new HttpCacheHeaderWriter();

	public final void handle(ProtocolSession session, Object message) {
		HttpSession http = (HttpSession) session;
		HttpRequest request = (HttpRequest) message;
		DefaultHttpResponse response = new DefaultHttpResponse();
		try {
			EventListener handler = messageHandler;
			if (handler == null) {
				response.setStatus(HttpResponseStatus.NOT_IMPLEMENTED);
				http.send(response);
				return;
			}
			List<Message2> messages = new ArrayList<Message2>();
			for (String xml : splitMessages(request)) {
				Message2 chat = ServiceLocator.getInstance().getCache().decode(xml.getBytes(UTF8));
				if (chat == null) {
					response.setStatus(HttpResponseStatus.BAD_REQUEST);
					http.send(response);
					return;
				}
				String sid = request.getParameter("sid");
				if (sid != null && chat.getParam("sid") == null) {
					chat.addParam("sid", sid);
				}
				messages.add(chat);
			}
			for (Message2 chat : messages) {
				handler.messageReceived(http, chat);
			}

			IoBuffer body = IoBuffer.allocate(256).setAutoExpand(true);
			for (Message2 queued : http.takeMessages()) {
				IoBuffer bytes = queued.duplicateUnzippedBuffer();
				if (bytes != null) {
					body.put(bytes);
				}
			}
			body.flip();
			synchronized (cacheHeaders) {
				cacheHeaders.setNoCacheHeaders(response);
			}
			response.setHeader("Content-Type", "text/xml; charset=UTF-8");
			response.setStatus(HttpResponseStatus.OK);
			response.setContent(body);
			http.send(response);
		} finally {
			http.release();
		}
	}

	/** The non-blank 0-separated parts of the "xml" parameter, or else of the body. */
	private static List<String> splitMessages(HttpRequest request) {
		String text = request.getParameter("xml");
		if (text == null) {
			IoBuffer content = request.getContent();
			if (content == null || !content.hasRemaining()) {
				text = "";
			} else {
				byte[] bytes = new byte[content.remaining()];
				content.duplicate().get(bytes);
				text = new String(bytes, UTF8);
			}
		}
		List<String> parts = new ArrayList<String>();
		for (String part : text.split("\u0000")) {
			if (part.trim().length() > 0) {
				parts.add(part.trim());
			}
		}
		return parts;
	}
}
