package com.alsara.jchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jdom.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The chat over the XML socket of a server started as the README starts it.
 */
class ChatSessionTest {

	@BeforeAll
	static void server() throws Exception {
		ServerProcess.get();
	}

	@Test
	void policyFileRequestGetsTheCrossDomainPolicy() throws Exception {
		try (ChatClient client = new ChatClient(ServerProcess.CHAT_PORT)) {
			client.send("<policy-file-request/>");
			Element policy = client.await("cross-domain-policy");
			Element allow = policy.getChild("allow-access-from");
			assertEquals("localhost", allow.getAttributeValue("domain"));
			assertEquals(String.valueOf(ServerProcess.CHAT_PORT), allow.getAttributeValue("to-ports"));
			assertTrue(client.closedByServer());
		}
	}

	@Test
	void theStartWritesTheGroupOnlineFile() throws Exception {
		Path home = ServerProcess.get().home;
		assertTrue(Files.exists(home.resolve("data/default/online.txt")));
		Path errors = home.resolve("logs/error.log");
		assertFalse(Files.exists(errors) && Files.readString(errors).contains("can't create"));
	}

	@Test
	void initAnswersWithTheSessionAndTheRoomList() throws Exception {
		try (ChatUser user = new ChatUser()) {
			assertNotNull(user.init.getAttributeValue("sid"));
			assertNotNull(user.init.getAttributeValue("ak"));
			assertEquals("Lobby", user.init.getChild("RoomList").getChild("room").getAttributeValue("name"));
		}
	}

	@Test
	void usersLogInEnterTalkPrivatelyAndQuit() throws Exception {
		try (ChatUser alice = new ChatUser(); ChatUser bob = new ChatUser()) {
			String a = alice.register();
			String b = bob.register();
			assertEquals("0", alice.login(a, "pw").getAttributeValue("result"));
			assertEquals("0", bob.login(b, "pw").getAttributeValue("result"));
			alice.request("Enter", "room=\"1\"");
			assertEquals("0", alice.client.await("Enter").getAttributeValue("result"));
			bob.request("Enter", "room=\"1\"");
			Element enter = bob.client.await("Enter");
			assertTrue(enter.getChildren("u").stream().anyMatch(u -> a.equals(((Element) u).getAttributeValue("name"))));
			assertEquals(b, alice.client.await("RoomAddUser").getAttributeValue("name"));

			alice.request("TalkMsg", "msg=\"hello\"");
			Element talk = bob.client.await("TalkMsg");
			assertEquals("hello", talk.getAttributeValue("msg"));
			assertNull(talk.getAttributeValue("p"));

			alice.request("TalkMsg", "msg=\"psst\" p=\"1\" dest_uid=\"" + b + "\"");
			Element whisper = bob.client.await("TalkMsg");
			assertEquals("psst", whisper.getAttributeValue("msg"));
			assertEquals("1", whisper.getAttributeValue("p"));

			alice.request("QuitRoom", "");
			assertEquals(a, bob.client.await("RoomQuitUser").getAttributeValue("userid"));
			alice.request("Logout", "");
		}
	}

	@Test
	void guestLoginIsAllowedAndAnEmptyNameIsRefused() throws Exception {
		try (ChatUser guest = new ChatUser(); ChatUser nameless = new ChatUser()) {
			assertEquals("0", guest.login("guest" + System.nanoTime() % 100000, "").getAttributeValue("result"));
			assertEquals("8", nameless.login("", "").getAttributeValue("result"));
		}
	}

	@Test
	void initWithoutAGroupABadVersionOrAShortSidIsRefused() throws Exception {
		try (ChatClient client = new ChatClient(ServerProcess.CHAT_PORT)) {
			client.send("<Init v=\"7.5.0-0915\" d=\"localhost\"/>");
			assertEquals("2", client.await("d").getAttributeValue("m"));
		}
		try (ChatClient client = new ChatClient(ServerProcess.CHAT_PORT)) {
			client.send("<Init g=\"default\" v=\"1.0\" d=\"localhost\"/>");
			assertEquals("6", client.await("d").getAttributeValue("m"));
		}
		try (ChatClient client = new ChatClient(ServerProcess.CHAT_PORT)) {
			client.send("<Init g=\"default\" v=\"7.5.0-0915\" d=\"localhost\" sid=\"abc\"/>");
			assertTrue(client.closedByServer());
		}
		try (ChatClient client = new ChatClient(ServerProcess.CHAT_PORT)) {
			client.send("<Init g=\"default\" v=\"7.5.0-0915\" d=\"localhost\" chatmode=\"chat\"/>");
			assertTrue(client.closedByServer());
		}
	}

	/** The peer ping counts the users connected now: a closed one drops out. */
	@Test
	void peerPingCountsLiveConnectionsAndConnectionsLogNoFilterError() throws Exception {
		int open;
		try (ChatUser user = new ChatUser()) {
			open = onlineCount();
		}
		long deadline = System.currentTimeMillis() + 10000;
		while (onlineCount() >= open && System.currentTimeMillis() < deadline) {
			Thread.sleep(200);
		}
		assertTrue(onlineCount() < open);
		Path errors = ServerProcess.get().home.resolve("logs/error.log");
		assertFalse(Files.exists(errors) && Files.readString(errors).contains("SessionFilter"));
	}

	@Test
	void aConnectionPastMaxConnectionIsRefused() throws Exception {
		try (ServerProcess one = ServerProcess.start(150, home -> CallbacksTest.edit(home.resolve("etc/fcserver.xml"),
				"<max-connection>10000<", "<max-connection>1<")); ChatClient first = new ChatClient(one.chatPort)) {
			first.send("<Init g=\"default\" v=\"7.5.0-0915\" d=\"localhost\"/>");
			first.await("Init");
			try (ChatClient second = new ChatClient(one.chatPort)) {
				assertEquals("4", second.await("d").getAttributeValue("m"));
				assertTrue(second.closedByServer());
			}
		}
	}

	private static int onlineCount() throws Exception {
		try (ChatClient client = new ChatClient(ServerProcess.CHAT_PORT)) {
			client.send("<SP/>");
			return Integer.parseInt(client.await("SP").getAttributeValue("uns"));
		}
	}
}
