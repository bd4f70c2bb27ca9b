package com.alsara.jchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

import unnamed.KeyCipher;

/**
 * The remote-control bot (chat-room-remote-controller-msn-edition): an admin adds and lists a bot
 * (ACB, RCBL) and makes a room monitored (ACRM); the bot program (a socket client here) signs in
 * (BI, BL, LB), what it forwards (BM) is seen in the room and the room's talk reaches it.
 */
class BotConnectionTest {

	/** Init and Login on the given port; requests numbered as the server checks. */
	static final class User implements AutoCloseable {
		final ChatClient client;
		final KeyCipher cipher = new KeyCipher();
		final long time;
		long sequence;

		User(int port, String name, String password) throws Exception {
			client = new ChatClient(port);
			client.send("<Init g=\"default\" v=\"7.5.0-0915\" d=\"localhost\" chatmode=\"0\"/>");
			time = Long.parseLong(cipher.decrypt(client.await("Init").getAttributeValue("msqsid")));
			request("Login", "userid=\"" + name + "\" passwd=\"" + password + "\" st=\"1\"");
			String result = client.await("Login").getAttributeValue("result");
			assertTrue("0".equals(result) || "5".equals(result), result);
		}

		void request(String name, String attributes) throws Exception {
			client.send("<" + name + " " + attributes + " msqid=\"" + cipher.encrypt(String.valueOf(time + ++sequence)) + "\"/>");
		}

		public void close() throws Exception {
			client.close();
		}
	}

	@Test
	void addedBotSignsInForwardsToTheMonitoredRoomAndHearsIt() throws Exception {
		try (ServerProcess server = ServerProcess.start(510, home -> {
			try {
				Path config = home.resolve("etc/groups/default/server.xml");
				Files.writeString(config, Files.readString(config).replace("remote-controller-msn-edition enable=\"Off\"",
						"remote-controller-msn-edition enable=\"On\""));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}); User admin = new User(server.chatPort, "admin", "admin"); User guest = new User(server.chatPort, "guest1", "")) {
			admin.request("ACB", "a=\"bot@example.com\" p=\"botpw\" e=\"1\"");
			Element added = admin.client.await("ACB");
			assertEquals("0", added.getAttributeValue("r"));
			admin.request("RCBL", "");
			Element list = admin.client.await("RCBL");
			assertTrue(new org.jdom.output.XMLOutputter().outputString(list).contains("bot@example.com"));
			admin.request("Enter", "room=\"1\"");
			admin.client.await("Enter");
			admin.request("ACRM", "rid=\"1\" msgr=\"watcher@example.com\"");
			assertEquals("0", admin.client.await("ACRM").getAttributeValue("r"));
			guest.request("Enter", "room=\"1\"");
			guest.client.await("Enter");

			try (ChatClient bot = new ChatClient(server.chatPort)) {
				bot.send("<BI/>");
				Element block = bot.await("BL");
				assertEquals("bot@example.com", block.getAttributeValue("a"));
				assertEquals("botpw", block.getAttributeValue("p"));
				String t = block.getAttributeValue("t");
				bot.send("<LB t=\"" + t + "\" a=\"bot@example.com\"/>");
				assertEquals("0", bot.await("LB").getAttributeValue("r"));
				bot.send("<AM t=\"" + t + "\" a=\"bot@example.com\" msgr=\"watcher@example.com\"/>");
				bot.await("AM");
				bot.send("<BM t=\"" + t + "\" a=\"bot@example.com\" msgr=\"watcher@example.com\" msg=\"from msn\"/>");
				assertEquals("from msn", guest.client.await("TalkMsg").getAttributeValue("msg"));
				guest.request("TalkMsg", "msg=\"hello\"");
				Element heard;
				do {
					heard = bot.await("TalkMsg");
				} while (!"hello".equals(heard.getAttributeValue("msg")));
				assertEquals("watcher@example.com", heard.getAttributeValue("msgr"));
				assertEquals("guest1", heard.getAttributeValue("owner_uid"));
			}
		}
	}
}
