package com.alsara.jchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

/**
 * The remote-control bot (chat-room-remote-controller-msn-edition): an admin adds and lists a bot
 * (ACB, RCBL) and makes a room monitored (ACRM); the bot program (a socket client here) signs in
 * (BI, BL, LB), what it forwards (BM) is seen in the room and the room's talk reaches it.
 */
class BotConnectionTest {

	/** Init and Login on the given port. */
	static ChatUser loggedInUser(int port, String name, String password) throws Exception {
		ChatUser user = new ChatUser(port, 0);
		String result = user.login(name, password).getAttributeValue("result");
		assertTrue("0".equals(result) || "5".equals(result), result);
		return user;
	}

	@Test
	void addedBotSignsInForwardsToTheMonitoredRoomAndHearsIt() throws Exception {
		try (ServerProcess server = start(510, null); ChatUser admin = loggedInUser(server.chatPort, "admin", "admin");
				ChatUser guest = loggedInUser(server.chatPort, "guest1", "")) {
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
				String t = signIn(bot);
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

	/** Monitors are stored: AM, EAM and DAM answer 0, and after DAM the room's talk no longer reaches it. */
	@Test
	void monitorCommandsAnswerFromTheStoreAndDeleteStopsTheTalk() throws Exception {
		try (ServerProcess server = start(511, null); ChatUser admin = loggedInUser(server.chatPort, "admin", "admin");
				ChatUser guest = loggedInUser(server.chatPort, "guest1", ""); ChatClient bot = new ChatClient(server.chatPort)) {
			addBotAndMonitor(admin, "watcher@example.com");
			addBotAndMonitor(admin, "other@example.com");
			guest.request("Enter", "room=\"1\"");
			guest.client.await("Enter");
			String t = signIn(bot);
			for (String command : new String[] { "AM", "EAM", "DAM" }) {
				bot.send("<" + command + " t=\"" + t + "\" a=\"bot@example.com\" msgr=\"watcher@example.com\"/>");
				assertEquals("0", bot.await(command).getAttributeValue("r"), command);
			}
			guest.request("TalkMsg", "msg=\"after\"");
			// each monitor gets its copy in the order they were added: other's comes without watcher's
			Element heard = bot.await("TalkMsg");
			assertEquals("after", heard.getAttributeValue("msg"));
			assertEquals("other@example.com", heard.getAttributeValue("msgr"));
		}
	}

	/** A bot's unban for an account whose last room monitor was deleted still gets its answer. */
	@Test
	void unbanOfAnAccountWithoutRoomsIsAnswered() throws Exception {
		try (ServerProcess server = start(515, null); ChatUser admin = loggedInUser(server.chatPort, "admin", "admin");
				ChatClient bot = new ChatClient(server.chatPort)) {
			addBotAndMonitor(admin, null);
			String t = signIn(bot);
			admin.request("ACRM", "rid=\"1\" msgr=\"watcher@example.com\"");
			Element added = admin.client.await("ACRM");
			admin.request("DelRoomMonitor", "rid=\"1\" bid=\"" + added.getAttributeValue("bid") + "\" msgr=\"watcher@example.com\"");
			assertEquals("0", admin.client.await("DelRoomMonitor").getAttributeValue("r"));
			bot.send("<BUB t=\"" + t + "\" a=\"bot@example.com\" user=\"someone\" msgr=\"watcher@example.com\"/>");
			Element reply = bot.await("BUB");
			assertEquals("2", reply.getAttributeValue("r"));
			assertEquals("default", reply.getAttributeValue("gpn"));
		}
	}

	/** RCBL tells who is logged in: 1 after the bot's LB, 0 after its LOB. */
	@Test
	void botListShowsTheLogout() throws Exception {
		try (ServerProcess server = start(512, null); ChatUser admin = loggedInUser(server.chatPort, "admin", "admin");
				ChatClient bot = new ChatClient(server.chatPort)) {
			addBotAndMonitor(admin, null);
			String t = signIn(bot);
			assertEquals("1", listedBot(admin).getAttributeValue("l"));
			bot.send("<LOB t=\"" + t + "\" a=\"bot@example.com\"/>");
			String loggedIn = "1";
			for (int i = 0; i < 50 && !"0".equals(loggedIn); i++) {
				Thread.sleep(100);
				loggedIn = listedBot(admin).getAttributeValue("l");
			}
			assertEquals("0", loggedIn);
		}
	}

	/** Bots and their room monitors are loaded at start. */
	@Test
	void botAndMonitorSurviveARestart() throws Exception {
		Path home;
		try (ServerProcess server = start(513, null); ChatUser admin = loggedInUser(server.chatPort, "admin", "admin")) {
			home = server.home;
			addBotAndMonitor(admin, "watcher@example.com");
		}
		try (ServerProcess server = start(514, home.resolve("database")); ChatUser admin = loggedInUser(server.chatPort, "admin", "admin");
				ChatUser guest = loggedInUser(server.chatPort, "guest1", ""); ChatClient bot = new ChatClient(server.chatPort)) {
			Element listed = listedBot(admin);
			assertEquals("botpw", listed.getAttributeValue("p"), server.console());
			assertEquals("1", listed.getAttributeValue("e"));
			assertEquals("0", listed.getAttributeValue("l"));
			admin.request("ACB", "a=\"bot@example.com\" p=\"botpw\" e=\"1\"");
			assertEquals("2", admin.client.await("ACB").getAttributeValue("r"));
			guest.request("Enter", "room=\"1\"");
			guest.client.await("Enter");
			String t = signIn(bot);
			bot.send("<AM t=\"" + t + "\" a=\"bot@example.com\" msgr=\"watcher@example.com\"/>");
			assertEquals("0", bot.await("AM").getAttributeValue("r"));
			guest.request("TalkMsg", "msg=\"hello\"");
			Element heard = bot.await("TalkMsg");
			assertEquals("hello", heard.getAttributeValue("msg"));
			assertEquals("watcher@example.com", heard.getAttributeValue("msgr"));
		}
	}

	/** A server with the bot module on, on the given database folder when one is given. */
	private static ServerProcess start(int shift, Path database) throws Exception {
		return ServerProcess.start(shift, home -> {
			try {
				Path config = home.resolve("etc/groups/default/server.xml");
				Files.writeString(config, Files.readString(config).replace("remote-controller-msn-edition enable=\"Off\"",
						"remote-controller-msn-edition enable=\"On\""));
				if (database != null) {
					ServerProcess.copy(database, home.resolve("database"));
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** The admin adds the bot (first time only) and, unless account is null, a monitor of room 1 for it. */
	private static void addBotAndMonitor(ChatUser admin, String account) throws Exception {
		admin.request("ACB", "a=\"bot@example.com\" p=\"botpw\" e=\"1\"");
		admin.client.await("ACB");
		if (account != null) {
			admin.request("ACRM", "rid=\"1\" msgr=\"" + account + "\"");
			assertEquals("0", admin.client.await("ACRM").getAttributeValue("r"));
		}
	}

	/** The bot program's handshake (BI, BL, LB); returns its type t. */
	private static String signIn(ChatClient bot) throws Exception {
		bot.send("<BI/>");
		Element block = bot.await("BL");
		assertEquals("bot@example.com", block.getAttributeValue("a"));
		assertEquals("botpw", block.getAttributeValue("p"));
		String t = block.getAttributeValue("t");
		bot.send("<LB t=\"" + t + "\" a=\"bot@example.com\"/>");
		assertEquals("0", bot.await("LB").getAttributeValue("r"));
		return t;
	}

	private static Element listedBot(ChatUser admin) throws Exception {
		admin.request("RCBL", "");
		return admin.client.await("RCBL").getChild("b");
	}
}
