// Stands in for the Twitter REST API (v1, basic auth) that twitter4j 2.1.0 calls for
// TwitterConnection (status update, direct message). Point twitter4j at it with the system property
// twitter4j.restBaseURL=http://127.0.0.1:PORT/ . Listens on 127.0.0.1 only.
package standins;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Accounts are {@code screen_name:password}. {@code POST statuses/update.json} (status) and
 * {@code POST direct_messages/new.json} (user or screen_name, text) need a valid Basic
 * Authorization header (else 401) and answer the JSON of the created status / direct message;
 * a direct message to an unknown account gets 403. {@link #getPosts()} lists what was posted
 * ("status <user>: <text>" / "dm <user> -> <to>: <text>").
 * Usage: {@code java standins.TwitterStandIn PORT user:password [user:password ...]}.
 */
public final class TwitterStandIn implements HttpHandler {

	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, Long> ids = new HashMap<String, Long>();
	private final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
	private final AtomicLong sequence = new AtomicLong(1000);

	public TwitterStandIn(String[] pairs) {
		for (String pair : pairs) {
			int colon = pair.indexOf(':');
			if (colon > 0) {
				accounts.put(pair.substring(0, colon), pair.substring(colon + 1));
				ids.put(pair.substring(0, colon), Long.valueOf(ids.size() + 1));
			}
		}
	}

	public static HttpServer start(int port, TwitterStandIn handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	public List<String> getPosts() {
		return new ArrayList<String>(posts);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
		if (user == null) {
			send(exchange, 401, new JSONObject().put("error", "Could not authenticate you.").put("request", path));
			return;
		}
		Map<String, String> form = AuthUrlStandIn.parseQuery(readBody(exchange.getRequestBody()));
		Map<String, String> query = AuthUrlStandIn.parseQuery(exchange.getRequestURI().getRawQuery());
		form.putAll(query);
		if (path.endsWith("statuses/update.json") && "POST".equals(exchange.getRequestMethod())) {
			String text = form.get("status");
			if (text == null) {
				send(exchange, 403, new JSONObject().put("error", "Status is missing.").put("request", path));
				return;
			}
			posts.add("status " + user + ": " + text);
			JSONObject status = new JSONObject().put("id", sequence.incrementAndGet()).put("text", text)
					.put("source", "web").put("created_at", now()).put("truncated", false).put("favorited", false)
					.put("in_reply_to_status_id", "").put("in_reply_to_user_id", "")
					.put("in_reply_to_screen_name", "").put("user", user(user));
			send(exchange, 200, status);
		} else if (path.endsWith("direct_messages/new.json") && "POST".equals(exchange.getRequestMethod())) {
			String to = form.get("user") != null ? form.get("user") : form.get("screen_name");
			String text = form.get("text");
			if (to == null || !accounts.containsKey(to) || text == null) {
				send(exchange, 403, new JSONObject().put("error", "There was an error sending your message.")
						.put("request", path));
				return;
			}
			posts.add("dm " + user + " -> " + to + ": " + text);
			JSONObject dm = new JSONObject().put("id", sequence.incrementAndGet()).put("text", text)
					.put("sender_id", ids.get(user)).put("recipient_id", ids.get(to)).put("created_at", now())
					.put("sender_screen_name", user).put("recipient_screen_name", to).put("sender", user(user))
					.put("recipient", user(to));
			send(exchange, 200, dm);
		} else {
			send(exchange, 404, new JSONObject().put("error", "Not found").put("request", path));
		}
	}

	private JSONObject user(String name) {
		return new JSONObject().put("id", ids.get(name)).put("name", name).put("screen_name", name)
				.put("location", "").put("description", "").put("profile_image_url", "http://127.0.0.1/p.png")
				.put("url", "").put("protected", false).put("followers_count", 0).put("friends_count", 0)
				.put("favourites_count", 0).put("statuses_count", 0).put("utc_offset", 0).put("time_zone", "UTC")
				.put("created_at", now()).put("profile_background_color", "ffffff")
				.put("profile_text_color", "000000").put("profile_link_color", "0000ff")
				.put("profile_sidebar_fill_color", "ffffff").put("profile_sidebar_border_color", "ffffff")
				.put("profile_background_image_url", "").put("profile_background_tile", false)
				.put("following", false).put("notifications", false).put("geo_enabled", false)
				.put("verified", false);
	}

	private String authenticate(String header) {
		if (header == null || !header.startsWith("Basic ")) {
			return null;
		}
		try {
			String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), java.nio.charset.StandardCharsets.UTF_8);
			int colon = pair.indexOf(':');
			String name = colon < 0 ? pair : pair.substring(0, colon);
			String password = colon < 0 ? "" : pair.substring(colon + 1);
			return password.equals(accounts.get(name)) ? name : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) > 0) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toString("UTF-8");
	}

	private static void send(HttpExchange exchange, int code, JSONObject json) throws IOException {
		byte[] bytes = json.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		String[] pairs = new String[args.length - 1];
		System.arraycopy(args, 1, pairs, 0, pairs.length);
		start(Integer.parseInt(args[0]), new TwitterStandIn(pairs));
		System.out.println("twitter stand-in on 127.0.0.1:" + args[0]);
	}
}
