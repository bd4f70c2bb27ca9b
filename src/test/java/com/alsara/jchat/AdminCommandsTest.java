package com.alsara.jchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.jdom.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import unnamed.KeyCipher;

/**
 * The administrator's commands (admin console: chatmode 4, the shipped admin/admin account) and the
 * server API, against the shared server.
 */
class AdminCommandsTest {

	/** An admin console session; its requests may carry child elements. */
	static final class Admin {
		final ChatClient client = new ChatClient(ServerProcess.CHAT_PORT);
		final KeyCipher cipher = new KeyCipher();
		final long joinTime;
		long sequence;

		Admin() throws Exception {
			client.send("<Init g=\"default\" v=\"7.5.0-0915\" d=\"localhost\" chatmode=\"4\"/>");
			joinTime = Long.parseLong(cipher.decrypt(client.await("Init").getAttributeValue("msqsid")));
		}

		Element ask(String name, String attributes, String children) throws Exception {
			send(name, attributes, children);
			return client.await(name);
		}

		void send(String name, String attributes, String children) throws Exception {
			sequence++;
			client.send("<" + name + " " + attributes + " msqid=\"" + cipher.encrypt(String.valueOf(joinTime + sequence))
					+ "\">" + children + "</" + name + ">");
		}
	}

	static Admin admin;

	@BeforeAll
	static void login() throws Exception {
		ServerProcess.get();
		admin = new Admin();
		assertEquals("5", admin.ask("Login", "userid=\"admin\" passwd=\"admin\" st=\"1\"", "").getAttributeValue("result"));
		admin.ask("Enter", "room=\"1\"", "");
	}

	@AfterAll
	static void logout() throws Exception {
		admin.client.close();
	}

	/** A registered user logged in and in the Lobby. */
	static ChatUser user(String name) throws Exception {
		ChatUser user = new ChatUser();
		user.request("RGST", "un=\"" + name + "\" pwd=\"pw\" email=\"" + name + "@example.org\"");
		user.client.await("RGST");
		assertEquals("0", user.login(name, "pw").getAttributeValue("result"));
		user.request("Enter", "room=\"1\"");
		assertEquals("0", user.client.await("Enter").getAttributeValue("result"));
		return user;
	}

	/**
	 * Admin and user move to a new room: a member who entered a room with cached talk (QueueMessage)
	 * gets no room broadcasts.
	 */
	static void ownRoom(ChatUser u) throws Exception {
		String room = admin.ask("AddRoom", "name=\"R" + name() + "\" max=\"5\"", "").getAttributeValue("id");
		admin.ask("Enter", "room=\"" + room + "\"", "");
		u.request("Enter", "room=\"" + room + "\"");
		assertEquals("0", u.client.await("Enter").getAttributeValue("result"));
	}

	static String name() {
		return "a" + UUID.randomUUID().toString().substring(0, 8);
	}

	@Test
	void kickMuteBanAndDelete() throws Exception {
		String n = name();
		try (ChatUser u = user(n)) {
			ownRoom(u);
			assertEquals("0", admin.ask("Param", "kbt=\"0\"", "<mt e=\"1\"/>").getAttributeValue("result"));
			assertEquals("0", admin.ask("Mute", "un=\"" + n + "\" d=\"60000\"", "").getAttributeValue("r"));
			assertEquals(n, u.client.await("Mute").getAttributeValue("un"));
			u.request("TalkMsg", "msg=\"silenced\"");
			assertEquals(n, u.client.await("Mute").getAttributeValue("op"));
			assertEquals("0", admin.ask("UnmuteUser", "un=\"" + n + "\"", "").getAttributeValue("r"));
			u.request("TalkMsg", "msg=\"back\"");
			assertEquals("back", u.client.await("TalkMsg").getAttributeValue("msg"));
			admin.send("Kick", "user=\"" + n + "\" rs=\"bye\"", "");
			Element quit = u.client.await("RoomQuitUser");
			assertEquals("1", quit.getAttributeValue("type"));
			assertEquals("bye", quit.getAttributeValue("rs"));
		}
		String sid = "ban-" + n;
		assertEquals("0", admin.ask("B", "un=\"" + n + "\" uuid=\"" + sid + "\" d=\"600000\" rs=\"spam\"", "")
				.getAttributeValue("r"));
		assertEquals("1", admin.ask("B", "un=\"" + n + "\" uuid=\"" + sid + "\" d=\"600000\"", "").getAttributeValue("r"));
		try (ChatClient banned = new ChatClient(ServerProcess.CHAT_PORT)) {
			banned.send("<Init g=\"default\" v=\"7.5.0-0915\" d=\"localhost\" sid=\"" + sid + "\"/>");
			assertEquals("3", banned.await("d").getAttributeValue("m"));
		}
		Element list = admin.ask("RBanL", "pn=\"1\" rpp=\"10\" sort=\"0\" asd=\"1\"", "");
		assertTrue(list.getChildren("b").stream().anyMatch(b -> sid.equals(((Element) b).getAttributeValue("uuid"))));
		assertEquals("0", admin.ask("UB", "un=\"" + n + "\" uuid=\"" + sid + "\"", "").getAttributeValue("r"));
		assertTrue(admin.ask("RBanL", "pn=\"1\" rpp=\"10\" sort=\"0\" asd=\"1\"", "").getChildren("b").stream()
				.noneMatch(b -> sid.equals(((Element) b).getAttributeValue("uuid"))));
		assertEquals("0", admin.ask("DeleteUser", "un=\"" + n + "\"", "").getAttributeValue("r"));
	}

	@Test
	void nonAdminCommandsAreRefused() throws Exception {
		try (ChatUser u = user(name())) {
			u.request("Param", "kbt=\"0\"");
			assertEquals("1", u.client.await("Param").getAttributeValue("result"));
		}
	}

	@Test
	void roomsAreAddedEditedAndRemovedForConnectedClients() throws Exception {
		try (ChatUser u = user(name())) {
			Element added = admin.ask("AddRoom", "name=\"Admin Room\" max=\"20\" desc=\"d\"", "");
			assertEquals("0", added.getAttributeValue("result"));
			String id = added.getAttributeValue("id");
			assertEquals("Admin Room", u.client.await("NewRoom").getAttributeValue("name"));
			admin.send("ChangedRoom", "roomid=\"" + id + "\" name=\"Renamed\" max=\"30\"", "");
			assertEquals("Renamed", u.client.await("ChangedRoom").getAttributeValue("name"));
			admin.send("DelRoom", "id=\"" + id + "\"", "");
			assertEquals(id, u.client.await("RemoveRoom").getAttributeValue("id"));
		}
	}

	@Test
	void administratorsAndUserGroups() throws Exception {
		String n = name();
		assertEquals("0", admin.ask("AddAdmin", "id=\"" + n + "\" pwd=\"p1\" ugp=\"superadmin\"", "").getAttributeValue("result"));
		assertTrue(admin.ask("RequestAdminList", "", "").getChildren("u").stream()
				.anyMatch(u -> n.equals(((Element) u).getAttributeValue("id"))));
		assertEquals("0", admin.ask("ChangeAdminPwd", "name=\"" + n + "\" newpwd=\"p2\"", "").getAttributeValue("result"));
		assertEquals("0", admin.ask("RemoveAdmin", "id=\"" + n + "\"", "").getAttributeValue("result"));
		assertEquals("1", admin.ask("RemoveAdmin", "id=\"" + n + "\"", "").getAttributeValue("result"));
		assertNotNull(admin.ask("RQUGPLST", "", "").getChild("ugp"));
		assertEquals("1", admin.ask("RQUGP", "", "").getChild("upms").getAttributeValue("eum"));
	}

	@Test
	void settingsAreSavedAndSeenByClients() throws Exception {
		try (ChatUser u = user(name())) {
			ownRoom(u);
			assertEquals("0", admin.ask("SetFilterWords", "replace=\"###\"", "<w>darn</w>").getAttributeValue("result"));
			u.request("TalkMsg", "msg=\"oh darn\"");
			assertEquals("oh%20%23%23%23", u.client.await("TalkMsg").getAttributeValue("msg"));
			assertEquals("0", admin.ask("SetAffiliate", "e=\"1\" id=\"7\" adw=\"buy\"", "").getAttributeValue("r"));
			assertEquals("buy", u.client.await("SetAffiliate").getAttributeValue("adw"));
			assertEquals("0", admin.ask("EditMC", "e=\"1\"", "").getAttributeValue("result"));
			assertEquals("1", u.client.await("EditMC").getAttributeValue("e"));
			assertEquals("0", admin.ask("EditMC", "e=\"0\"", "").getAttributeValue("result"));
		}
		assertEquals("0", admin.ask("ChangeLanguage", "l=\"en\"", "").getAttributeValue("r"));
		assertEquals("0", admin.ask("EditLogoSetting", "lsrc=\"http://127.0.0.1/l.png\" llurl=\"http://127.0.0.1/\"", "")
				.getAttributeValue("result"));
		assertEquals("0", admin.ask("ESX", "n=\"default\"", "").getAttributeValue("r"));
		assertEquals("0", admin.ask("ECX", "", "").getAttributeValue("r"));
		String config = java.nio.file.Files.readString(ServerProcess.get().home.resolve("etc/groups/default/server.xml"));
		assertTrue(config.contains("darn") && config.contains("id=\"7\""), config);
	}

	@Test
	void recordsAnswer() throws Exception {
		assertNotNull(admin.ask("RunCommand", "", "").getAttributeValue("tpn"));
		assertNotNull(admin.ask("GroupLog", "", ""));
		assertNotNull(admin.ask("SearchMessageLog", "", ""));
		assertEquals("0", admin.ask("Traffic", "", "<st>0</st><et>9999999999999</et><tp>0</tp>").getAttributeValue("st"));
	}

	static Element api(String attributes) throws Exception {
		try (ChatClient c = new ChatClient(ServerProcess.CHAT_PORT)) {
			c.send("<Command " + attributes + "/>");
			return c.await("Command");
		}
	}

	@Test
	void serverApiCommands() throws Exception {
		assertEquals("-1", api("type=\"get_room_number\" api_pwd=\"wrong\"").getAttributeValue("result"));
		assertEquals("default", api("type=\"list_group\" api_pwd=\"apipass\"").getChild("item").getAttributeValue("name"));
		try (ChatUser u = user(name())) {
			String id = api("type=\"add_room\" api_pwd=\"apipass\" name=\"ApiRoom\" max=\"10\"").getAttributeValue("result");
			assertEquals("ApiRoom", u.client.await("NewRoom").getAttributeValue("name"));
			assertEquals("0", api("type=\"broadcast\" api_pwd=\"apipass\" userid=\"sys\" msg=\"hello\"").getAttributeValue("result"));
			assertEquals("hello", u.client.await("Announcement").getAttributeValue("msg"));
			assertEquals("0", api("type=\"del_room\" api_pwd=\"apipass\" room_id=\"" + id + "\"").getAttributeValue("result"));
			assertEquals("1", api("type=\"get_logon_admins_number\" api_pwd=\"apipass\"").getAttributeValue("result"));
			assertEquals("-1", api("type=\"private_message\" api_pwd=\"apipass\" dest_uid=\"nobody\" msg=\"x\" emotion=\"\""
					+ " owner_uid=\"s\" owner_nick=\"s\" b=\"0\" i=\"0\" u=\"0\" color=\"0\"").getAttributeValue("result"));
		}
	}
}
