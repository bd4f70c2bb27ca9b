package com.alsara.jchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.jdom.Element;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alsara.core.msn.MsnContact;
import com.alsara.core.msn.MsnListenerAdapter;
import com.alsara.core.msn.MsnMessage;
import com.alsara.core.msn.MsnMessenger;
import com.alsara.core.msn.SwitchboardServer;
import com.sun.net.httpserver.HttpServer;

import msnhost.MsnHostStandIn;
import standins.TwitterStandIn;
import unnamed.KeyCipher;

/**
 * The im-friends-invitation module: a logged-in user's IMI request signs in to his IM account
 * (MSN and Twitter stand-ins, a real XMPP server on 127.0.0.1:5222 when one runs) and the
 * invitation reaches his contact; the user gets &lt;IMI r&gt; (0 signed in, 1 refused).
 */
class ImBridgesTest {

	static final String TEXT = "Join us";

	static MsnHostStandIn msn;

	static HttpServer twitterServer;

	static TwitterStandIn twitter;

	static ServerProcess server;

	@BeforeAll
	static void start() throws Exception {
		Path dir = Files.createTempDirectory("imstandins");
		File trust = dir.resolve("trust.p12").toFile();
		msn = new MsnHostStandIn(0, 0, dir.resolve("key.p12").toFile(), trust, "msnhost");
		msn.setQuiet(true);
		msn.addAccount("inviter@example.com", "secret", "Inviter");
		msn.addAccount("friend@example.com", "fpass", "Friend");
		msn.addContact("inviter@example.com", "friend@example.com", null);
		msn.start();
		twitter = new TwitterStandIn(new String[] { "inviter:secret" });
		twitterServer = TwitterStandIn.start(0, twitter);
		String[] options = { "-Dmsn.server=127.0.0.1:" + msn.getPort(), "-Dmsn.nexus=" + msn.getNexusUrl(),
				"-Djavax.net.ssl.trustStore=" + trust, "-Djavax.net.ssl.trustStorePassword=msnhost",
				"-Dtwitter4j.restBaseURL=http://127.0.0.1:" + twitterServer.getAddress().getPort() + "/",
				"-Dtwitter4j.http.useSSL=false", "-Djabber.server=127.0.0.1", "-Djabber.service=localhost" };
		for (String option : options) {
			String[] pair = option.substring(2).split("=", 2);
			System.setProperty(pair[0], pair[1]);
		}
		server = ServerProcess.start(500, home -> {
			try {
				Path config = home.resolve("etc/groups/default/server.xml");
				Files.writeString(config, Files.readString(config).replace(
						"<im-friends-invitation enable=\"Off\" email=\"Off\" im=\"Off\" msg=\"\" subject=\"\" content=\"\" url=\"\"",
						"<im-friends-invitation enable=\"On\" email=\"Off\" im=\"On\" msg=\"" + TEXT
								+ "\" subject=\"\" content=\"Hello\" url=\"http://127.0.0.1/chat?u=%USERNAME%\""));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, options);
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
		msn.stop();
		twitterServer.stop(0);
	}

	/** Logs a new guest in on the test server and sends IMI; returns the r of the reply. */
	static String invite(String type, String account, String password) throws Exception {
		try (ChatClient client = new ChatClient(server.chatPort)) {
			KeyCipher cipher = new KeyCipher();
			client.send("<Init g=\"default\" v=\"7.5.0-0915\" d=\"localhost\" chatmode=\"0\"/>");
			long time = Long.parseLong(cipher.decrypt(client.await("Init").getAttributeValue("msqsid")));
			client.send("<Login userid=\"guest" + System.nanoTime() % 100000 + "\" passwd=\"\" st=\"1\" msqid=\""
					+ cipher.encrypt(String.valueOf(time + 1)) + "\"/>");
			Element login = client.await("Login");
			assertEquals("0", login.getAttributeValue("result"));
			assertEquals("1", login.getChild("imc").getAttributeValue("im"));
			client.send("<IMI tp=\"" + type + "\" a=\"" + account + "\" p=\"" + password + "\" msqid=\""
					+ cipher.encrypt(String.valueOf(time + 2)) + "\"/>");
			return client.await("IMI").getAttributeValue("r");
		}
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void msnInvitationReachesTheOnlineContactAndAWrongPasswordFails() throws Exception {
		List<String> received = new CopyOnWriteArrayList<>();
		MsnMessenger friend = new MsnMessenger("friend@example.com", "fpass");
		friend.addObserver(new MsnListenerAdapter() {
			@Override
			public void onInstantMessage(SwitchboardServer session, MsnContact contact, MsnMessage message) {
				try {
					received.add(new String(message.toBytes(), StandardCharsets.UTF_8));
				} catch (Exception e) {
					received.add(e.toString());
				}
			}
		});
		friend.login();
		try {
			Thread.sleep(1500);
			assertEquals("0", invite("msn", "inviter@example.com", "secret"));
			waitFor(() -> received.stream().anyMatch(m -> m.contains(TEXT) && m.contains("u=Friend")));
			assertEquals("1", invite("msn", "inviter@example.com", "wrong"));
		} finally {
			friend.logout();
		}
	}

	@Test
	void twitterInvitationIsPostedAndAWrongPasswordFails() throws Exception {
		assertEquals("0", invite("twitter", "inviter", "secret"));
		assertTrue(twitter.getPosts().contains("status inviter: " + TEXT + "\r\nHello"), twitter.getPosts().toString());
		assertEquals("1", invite("twitter", "inviter", "wrong"));
	}

	@Test
	void jabberInvitationReachesTheAvailableContact() throws Exception {
		boolean xmpp;
		try (Socket probe = new Socket("127.0.0.1", 5222)) {
			xmpp = true;
		} catch (Exception e) {
			xmpp = false;
		}
		assumeTrue(xmpp, "no XMPP server on 127.0.0.1:5222 (accounts inviter/secret, friend/fpass on localhost)");
		List<String> received = new CopyOnWriteArrayList<>();
		XMPPConnection friend = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "localhost"));
		friend.connect();
		friend.addPacketListener(packet -> received.add(String.valueOf(((Message) packet).getBody())),
				new PacketTypeFilter(Message.class));
		friend.login("friend", "fpass");
		try {
			assertEquals("0", invite("jabber", "inviter", "secret"));
			waitFor(() -> received.stream().anyMatch(m -> m.contains(TEXT) && m.contains("u=Friend")));
			assertEquals("1", invite("jabber", "inviter", "wrong"));
		} finally {
			friend.disconnect();
		}
	}
}
