package com.alsara.jchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jdom.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import standins.AuthUrlStandIn;

/**
 * The callbacks to the site: a group in auth-URL mode (integrated-other-database URL) asks the
 * site's auth script at login; the country of a client's address (IpLocator) goes to the admins.
 */
class CallbacksTest {

	static HttpServer site;

	static ServerProcess server;

	@BeforeAll
	static void start() throws Exception {
		site = AuthUrlStandIn.start(0, new String[] { "alice:secret" });
		site.createContext("/ud", CallbacksTest::userData);
		int port = site.getAddress().getPort();
		server = ServerProcess.start(400, home -> edit(home.resolve("etc/groups/default/server.xml"),
				"<friend-list enable=\"Off\"/>", "<friend-list enable=\"On\"/>",
				"<integrated-user-data enable=\"Off\" url=\"\"", "<integrated-user-data enable=\"On\" url=\"http://127.0.0.1:"
						+ port + "/ud?a=%action%&amp;u=%username%&amp;d=%destusername%&amp;g=%friendgroup%\"",
				"<integrated-other-database>NONE", "<integrated-other-database>URL",
				"<auth-url charset=\"UTF-8\"></auth-url>", "<auth-url charset=\"UTF-8\">http://127.0.0.1:" + port
						+ "/auth?username=%username%&amp;password=%password%</auth-url>"));
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
		site.stop(0);
	}

	static final java.util.List<String> userDataQueries = new java.util.concurrent.CopyOnWriteArrayList<>();

	/** The site's user-data script: alice's friend list is bob in Friends; others have none. */
	static void userData(com.sun.net.httpserver.HttpExchange exchange) throws java.io.IOException {
		String query = exchange.getRequestURI().getQuery();
		userDataQueries.add(query);
		byte[] body = (query.contains("u=alice&") ? "<UD><FL><g n=\"Friends\"><u n=\"bob\"/></g></FL></UD>" : "<UD><FL/></UD>")
				.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	static void edit(Path file, String... pairs) {
		try {
			String text = Files.readString(file);
			for (int i = 0; i < pairs.length; i += 2) {
				text = text.replace(pairs[i], pairs[i + 1]);
			}
			Files.writeString(file, text);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** ChatUser's Init, msqid numbering and login against the server of this class. */
	static final class User implements AutoCloseable {
		final ChatClient client;
		final unnamed.KeyCipher cipher = new unnamed.KeyCipher();
		final long joinTime;
		long sequence;

		User(String chatmode) throws Exception {
			client = new ChatClient(server.chatPort);
			client.send("<Init g=\"default\" v=\"7.5.0-0915\" d=\"localhost\" chatmode=\"" + chatmode + "\"/>");
			joinTime = Long.parseLong(cipher.decrypt(client.await("Init").getAttributeValue("msqsid")));
		}

		Element login(String user, String password) throws Exception {
			client.send("<Login userid=\"" + user + "\" passwd=\"" + password + "\" st=\"1\" msqid=\""
					+ cipher.encrypt(String.valueOf(joinTime + ++sequence)) + "\"/>");
			return client.await("Login");
		}

		public void close() throws Exception {
			client.close();
		}
	}

	static User connect(String chatmode) throws Exception {
		return new User(chatmode);
	}

	@Test
	void theSiteScriptLetsInOrRefusesAndAnUnreachableSiteGivesResult10() throws Exception {
		try (User a = connect("0"); User b = connect("0"); User c = connect("0")) {
			Element ok = a.login("alice", "secret");
			assertEquals("0", ok.getAttributeValue("result"));
			assertEquals("Welcome alice", ok.getAttributeValue("c"));
			assertEquals("1", b.login("alice", "wrong").getAttributeValue("result"));
			site.stop(0);
			assertEquals("10", c.login("alice", "secret").getAttributeValue("result"));
		} finally {
			site = AuthUrlStandIn.start(site.getAddress().getPort(), new String[] { "alice:secret" });
			site.createContext("/ud", CallbacksTest::userData);
		}
	}

	@Test
	void theSiteUserDataFillsTheBuddyListAtLogin() throws Exception {
		try (User a = connect("0")) {
			Element buddies = a.login("alice", "secret").getChild("UserInfo").getChild("buddylist");
			assertEquals("bob", buddies.getChild("g").getChild("u").getAttributeValue("id"));
			assertTrue(userDataQueries.contains("a=0&u=alice&d=&g="));
		}
	}

	@Test
	void adminsSeeTheCountryOfAClientsAddress() throws Exception {
		try (User admin = connect("4"); Socket other = new Socket()) {
			assertEquals("5", admin.login("admin", "admin").getAttributeValue("result"));
			other.bind(new InetSocketAddress("127.0.0.2", 0));
			other.connect(new InetSocketAddress("127.0.0.1", server.chatPort));
			other.getOutputStream().write("<Init g=\"default\" v=\"7.5.0-0915\" d=\"localhost\"/>\0"
					.getBytes(StandardCharsets.UTF_8));
			Element monitor;
			do {
				monitor = admin.client.await("Monitor");
			} while (!"127.0.0.2".equals(monitor.getAttributeValue("ip")));
			assertEquals("ZZ", monitor.getAttributeValue("country"));
			assertEquals("0", monitor.getAttributeValue("id"));
		}
	}
}
