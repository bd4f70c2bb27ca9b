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
import standins.SmtpStandIn;

/**
 * The callbacks to the site: a group in auth-URL mode (integrated-other-database URL) asks the
 * site's auth script at login; the country of a client's address (IpLocator) goes to the admins.
 */
class CallbacksTest {

	static HttpServer site;

	static ServerProcess server;

	@BeforeAll
	static void start() throws Exception {
		site = AuthUrlStandIn.start(0, new String[] { "alice:secret", "carl:secret" });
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

	static ChatUser connect(int chatmode) throws Exception {
		return new ChatUser(server.chatPort, chatmode);
	}

	@Test
	void theSiteScriptLetsInOrRefusesAndAnUnreachableSiteGivesResult10() throws Exception {
		try (ChatUser a = connect(0); ChatUser b = connect(0); ChatUser c = connect(0)) {
			Element ok = a.login("alice", "secret");
			assertEquals("0", ok.getAttributeValue("result"));
			assertEquals("Welcome alice", ok.getAttributeValue("c"));
			assertEquals("1", b.login("alice", "wrong").getAttributeValue("result"));
			site.stop(0);
			assertEquals("10", c.login("alice", "secret").getAttributeValue("result"));
		} finally {
			site = AuthUrlStandIn.start(site.getAddress().getPort(), new String[] { "alice:secret", "carl:secret" });
			site.createContext("/ud", CallbacksTest::userData);
		}
	}

	/**
	 * The site's script over https, closing each connection after its answer, with the duplicate-name
	 * check On: every login passes, and a guest whose name the site does not know gets in.
	 */
	@Test
	void overHttpsEveryLoginPassesAndAGuestGetsPastTheNameCheck() throws Exception {
		Path store = Files.createTempDirectory("authsite").resolve("site.p12");
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "site",
				"-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", store.toString(), "-storepass", "sitepass").redirectErrorStream(true).start();
		assertEquals(0, keytool.waitFor(), new String(keytool.getInputStream().readAllBytes()));
		java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
		keys.load(Files.newInputStream(store), "sitepass".toCharArray());
		javax.net.ssl.KeyManagerFactory managers = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
		managers.init(keys, "sitepass".toCharArray());
		javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
		tls.init(managers.getKeyManagers(), null, null);
		com.sun.net.httpserver.HttpsServer https = com.sun.net.httpserver.HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(tls));
		https.createContext("/", new AuthUrlStandIn(new String[] { "alice:secret" }));
		https.start();
		try (ServerProcess secure = ServerProcess.start(460, home -> edit(home.resolve("etc/groups/default/server.xml"),
				"<integrated-other-database>NONE", "<integrated-other-database>URL", "<auth-url charset=\"UTF-8\"></auth-url>",
				"<auth-url charset=\"UTF-8\">https://127.0.0.1:" + https.getAddress().getPort() + "/auth?username=%username%&amp;password=%password%</auth-url>",
				"<duplicate-name-check-from-db enable=\"Off\"/>", "<duplicate-name-check-from-db enable=\"On\"/>"),
				"-Djavax.net.ssl.trustStore=" + store, "-Djavax.net.ssl.trustStorePassword=sitepass")) {
			for (int i = 0; i < 30; i++) {
				try (ChatUser alice = new ChatUser(secure.chatPort, 0)) {
					assertEquals("0", alice.login("alice", "secret").getAttributeValue("result"), "login " + i);
				}
			}
			try (ChatUser guest = new ChatUser(secure.chatPort, 0)) {
				assertEquals("0", guest.login("g" + System.nanoTime() % 100000, "").getAttributeValue("result"));
			}
		} finally {
			https.stop(0);
		}
	}

	@Test
	void theSiteUserDataFillsTheBuddyListAtLogin() throws Exception {
		try (ChatUser a = connect(0)) {
			Element buddies = a.login("alice", "secret").getChild("UserInfo").getChild("buddylist");
			Element friends = ((java.util.List<Element>) buddies.getChildren("g")).stream().filter(g -> g.getChild("u") != null).findFirst().get();
			assertEquals("bob", friends.getChild("u").getAttributeValue("id"));
			assertTrue(userDataQueries.contains("a=0&u=alice&d=&g="));
		}
	}

	/**
	 * An IM friends invitation (IMI, jabber) with the module's email on: the Jabber roster of the
	 * account (Prosody from Debian's package on 127.0.0.1) gets the invitation mail through the
	 * mail-smtp-server of fcserver.xml (SmtpStandIn).
	 */
	@Test
	void anInvitationMailsTheRosterThroughTheConfiguredSmtpServer() throws Exception {
		String text = invitationMail(401, true);
		assertTrue(text.contains("To: bob@example.org"), text);
		assertTrue(text.contains("Subject: Join me"), text);
		assertTrue(text.contains("Hello http://127.0.0.1/c?u=Bob<br>Come chat"), text);
	}

	/** With mail-smtp-server off, the mail goes through MailQue to the JVM's mail.smtp.host/port. */
	@Test
	void withTheSmtpServerOffTheMailQueueDelivers() throws Exception {
		assertTrue(invitationMail(402, false).contains("Subject: Join me"));
	}

	static String invitationMail(int shift, boolean configured) throws Exception {
		Path dir = Files.createTempDirectory("xmpp");
		int xmppPort = freePort();
		Files.createDirectories(dir.resolve("data/localhost/roster"));
		Files.createDirectories(dir.resolve("data/localhost/accounts"));
		Files.writeString(dir.resolve("data/localhost/accounts/carol.dat"), "return { [\"password\"] = \"pw\"; };\n");
		Files.writeString(dir.resolve("data/localhost/roster/carol.dat"), "return { [false] = { [\"version\"] = 1; }; "
				+ "[\"bob@example.org\"] = { [\"subscription\"] = \"both\"; [\"groups\"] = {}; [\"name\"] = \"Bob\"; }; };\n");
		Files.writeString(dir.resolve("prosody.cfg.lua"), "run_as_root = true\npidfile = \"" + dir + "/pid\"\ndata_path = \""
				+ dir + "/data\"\ninterfaces = { \"127.0.0.1\" }\nc2s_ports = { " + xmppPort + " }\ns2s_ports = { }\n"
				+ "modules_enabled = { \"roster\"; \"saslauth\"; \"disco\"; \"presence\" }\nmodules_disabled = { \"s2s\"; \"tls\" }\n"
				+ "authentication = \"internal_plain\"\nc2s_require_encryption = false\nallow_unencrypted_plain_auth = true\n"
				+ "log = { info = \"" + dir + "/prosody.log\" }\nVirtualHost \"localhost\"\n");
		Process xmpp = new ProcessBuilder("prosody", "--config", dir.resolve("prosody.cfg.lua").toString(), "-F")
				.redirectErrorStream(true).redirectOutput(dir.resolve("out.log").toFile()).start();
		SmtpStandIn smtp = new SmtpStandIn(0, dir.resolve("mail").toFile(), null, null);
		new Thread(smtp).start();
		try (ServerProcess mailing = ServerProcess.start(shift, home -> {
			edit(home.resolve("etc/fcserver.xml"), "<mail-smtp-server enable=\"Off\">", "<mail-smtp-server enable=\"" + (configured ? "On" : "Off") + "\">",
					"<port>25</port>", "<port>" + smtp.getPort() + "</port>");
			edit(home.resolve("etc/groups/default/server.xml"), "<im-friends-invitation enable=\"Off\" email=\"Off\" im=\"Off\" msg=\"\" subject=\"\" content=\"\" url=\"\"",
					"<im-friends-invitation enable=\"On\" email=\"On\" im=\"Off\" msg=\"Come chat\" subject=\"Join me\" content=\"Hello\" url=\"http://127.0.0.1/c?u=%USERNAME%\"");
		}, "-Djabber.server=127.0.0.1", "-Djabber.port=" + xmppPort, "-Djabber.service=localhost",
				"-Dmail.smtp.port=" + (configured ? freePort() : smtp.getPort()));
				ChatUser carol = new ChatUser(mailing.chatPort, 0)) {
			assertEquals("0", carol.login("carol" + System.nanoTime() % 1000, "").getAttributeValue("result"));
			carol.request("IMI", "tp=\"jabber\" a=\"carol\" p=\"pw\"");
			assertEquals("0", carol.client.await("IMI").getAttributeValue("r"));
			Path mail = dir.resolve("mail/1.eml");
			for (int i = 0; i < 50 && !Files.exists(mail); i++) {
				Thread.sleep(200);
			}
			return Files.readString(mail);
		} finally {
			smtp.close();
			xmpp.destroy();
		}
	}

	static int freePort() throws java.io.IOException {
		try (java.net.ServerSocket probe = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			return probe.getLocalPort();
		}
	}

	@Test
	void adminsSeeTheCountryOfAClientsAddress() throws Exception {
		try (ChatUser admin = connect(4); Socket other = new Socket()) {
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

	/**
	 * Friend-list changes go to the site's user-data script at logout: alice's AddBuddy (action 1
	 * for her new buddy) and carl, who gets alice in his "stranger" group.
	 */
	@Test
	void addedBuddiesReachTheSiteWhenTheUsersLeave() throws Exception {
		try (ChatUser carl = connect(0)) {
			assertEquals("0", carl.login("carl", "secret").getAttributeValue("result"));
			try (ChatUser a = connect(0)) {
				a.login("alice", "secret");
				a.request("AddBuddy", "gid=\"Friends\" bid=\"carl\"");
				assertEquals("carl", a.client.await("NewBuddy").getChild("g").getChild("u").getAttributeValue("id"));
			}
		}
		for (int i = 0; i < 50 && !userDataQueries.contains("a=1&u=carl&d=alice&g=stranger"); i++) {
			Thread.sleep(100);
		}
		assertTrue(userDataQueries.contains("a=1&u=alice&d=carl&g=Friends"), userDataQueries.toString());
		assertTrue(userDataQueries.contains("a=1&u=carl&d=alice&g=stranger"), userDataQueries.toString());
	}

	/**
	 * With livehelp and webmessenger on, the group sends LHIF and WMIF to their hosts at start
	 * (a ServerSocket plays both); the LHIF answer becomes the live help settings an admin reads
	 * (EditRoom), and an admin's EditLH asks the host again under that group name; the group
	 * restarts (RSG) with the settings that answer gave.
	 */
	@Test
	void liveHelpAndWebMessengerHostsAreAskedAtStartAndOnEditLH() throws Exception {
		java.util.List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
		try (java.net.ServerSocket host = new java.net.ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"))) {
			int port = host.getLocalPort();
			Thread answering = new Thread(() -> {
				while (!host.isClosed()) {
					try (Socket s = host.accept()) {
						java.io.ByteArrayOutputStream in = new java.io.ByteArrayOutputStream();
						for (int b; (b = s.getInputStream().read()) > 0;) {
							in.write(b);
						}
						String request = in.toString(StandardCharsets.UTF_8);
						asked.add(request);
						String answer = request.startsWith("<LHIF") ? "<LHIF enable=\"On\" groupName=\"Help desk\" clientURL=\"http://127.0.0.1/lh\"><oprt/><dpmt/></LHIF>"
								: "<WMIF r=\"0\"><si ha=\"127.0.0.1\" hp=\"8988\"/></WMIF>";
						s.getOutputStream().write((answer + "\0").getBytes(StandardCharsets.UTF_8));
						s.getInputStream().read();
					} catch (java.io.IOException closed) {
						// the test is over
					}
				}
			});
			answering.setDaemon(true);
			answering.start();
			String at = "host=\"127.0.0.1\" port=\"" + port + "\"";
			try (ServerProcess helped = ServerProcess.start(450, home -> edit(home.resolve("etc/groups/default/server.xml"),
					"<livehelp enable=\"Off\"/>", "<livehelp enable=\"On\" " + at + "/><webmessenger enable=\"On\" " + at + "/>"));
					ChatUser admin = new ChatUser(helped.chatPort, 4)) {
				assertTrue(asked.stream().anyMatch(r -> r.startsWith("<LHIF gn=\"default\"")), asked.toString());
				assertTrue(asked.stream().anyMatch(r -> r.startsWith("<WMIF gn=\"default\"") && r.contains("n=\"admin\"")), asked.toString());
				assertEquals("5", admin.login("admin", "admin").getAttributeValue("result"));
				admin.request("EditRoom", "");
				Element room = admin.client.await("EditRoom");
				assertEquals("Help desk", room.getAttributeValue("gn"));
				assertEquals("1", room.getAttributeValue("eab"));
				admin.request("EditLH", "eab=\"1\" h=\"127.0.0.1\" p=\"" + port + "\"");
				assertEquals("0", admin.client.await("EditLH").getAttributeValue("r"));
				assertTrue(asked.stream().anyMatch(r -> r.startsWith("<LHIF gn=\"Help desk\"")), asked.toString());
				int asks = asked.size();
				admin.request("RSG", "");
				assertTrue(admin.client.closedByServer());
				for (int i = 0; i < 100 && asked.size() == asks; i++) {
					Thread.sleep(100);
				}
				new ChatUser(helped.chatPort, 0).close();
			}
		}
	}
}
