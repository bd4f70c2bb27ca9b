// Stands in for the web site's auth-URL endpoint (server.xml <auth-url>, integrated-other-database
// mode 4) that AsyncAuthUrlClient/AsyncAuthUrlClient2 ask at login. Listens on 127.0.0.1 only.
package standins;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A tiny auth-URL site: GET any path with query parameters {@code username} and {@code password}
 * (point the group's auth-url at {@code http://127.0.0.1:PORT/auth?username=%username%&password=%password%}).
 * The body answers in the form the server parses (AuthUrlCallback): {@code 0|Welcome <name>} when the
 * pair is one of the configured accounts, {@code 1} when the password is wrong, {@code 4} when the
 * user is unknown (so an empty password, the server's name check, finds a free name). Usage: {@code java standins.AuthUrlStandIn PORT user:password [user:password ...]}.
 */
public final class AuthUrlStandIn implements HttpHandler {

	private final Map<String, String> accounts = new HashMap<String, String>();

	public AuthUrlStandIn(String[] pairs) {
		for (String pair : pairs) {
			int colon = pair.indexOf(':');
			if (colon > 0) {
				accounts.put(pair.substring(0, colon), pair.substring(colon + 1));
			}
		}
	}

	public static HttpServer start(int port, String[] pairs) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new AuthUrlStandIn(pairs));
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String user = query.get("username");
		String password = query.get("password");
		String body;
		if (user != null && password != null && password.equals(accounts.get(user))) {
			body = "0|Welcome " + user;
		} else if (accounts.containsKey(user)) {
			body = "1";
		} else {
			body = "4";
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> result = new HashMap<String, String>();
		if (raw == null) {
			return result;
		}
		for (String part : raw.split("&")) {
			int eq = part.indexOf('=');
			String key = eq < 0 ? part : part.substring(0, eq);
			String value = eq < 0 ? "" : part.substring(eq + 1);
			result.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return result;
	}

	public static void main(String[] args) throws IOException {
		String[] pairs = new String[args.length - 1];
		System.arraycopy(args, 1, pairs, 0, pairs.length);
		start(Integer.parseInt(args[0]), pairs);
		System.out.println("auth-url stand-in on 127.0.0.1:" + args[0]);
	}
}
