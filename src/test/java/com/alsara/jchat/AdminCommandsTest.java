package com.alsara.jchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.jdom.Element;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The administrator's commands (admin console: chatmode 4, the shipped admin/admin account) and the
 * server API, against the shared server.
 */
class AdminCommandsTest {

	static ChatUser admin;

	@BeforeAll
	static void login() throws Exception {
		ServerProcess.get();
		admin = new ChatUser(ServerProcess.CHAT_PORT, 4);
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
		String sid = UUID.randomUUID().toString();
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
			// the notice arrives before the close
			assertEquals("0", admin.ask("B", "un=\"" + n + "\" uuid=\"" + sid + "\" d=\"600000\" rs=\"spam\"", "")
					.getAttributeValue("r"));
			assertEquals("3", u.client.await("d").getAttributeValue("m"));
			assertTrue(u.client.closedByServer());
		}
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
		try (ChatUser unbanned = new ChatUser("g=\"default\" v=\"7.5.0-0915\" d=\"localhost\" sid=\"" + sid + "\"")) {
			assertEquals(sid, unbanned.init.getAttributeValue("sid"));
			assertEquals("0", unbanned.login(n, "pw").getAttributeValue("result"));
			assertEquals("0", admin.ask("DeleteUser", "un=\"" + n + "\"", "").getAttributeValue("r"));
			assertEquals("11", unbanned.client.await("d").getAttributeValue("m"));
			assertTrue(unbanned.client.closedByServer());
		}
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
			Element changed = u.client.await("ChangedRoom");
			assertEquals("Renamed", changed.getAttributeValue("name"));
			assertEquals("0", changed.getAttributeValue("pwd"), "the user form, not the admin's");
			admin.send("DelRoom", "id=\"" + id + "\"", "");
			assertEquals(id, u.client.await("RemoveRoom").getAttributeValue("id"));
		}
	}

	/** With the friend list on, a buddy goes into the default group, or into a group named by its id. */
	@Test
	void buddiesAreAddedByDefaultAndByGroupId() throws Exception {
		assertEquals("0", admin.ask("EditFL", "e=\"1\"", "").getAttributeValue("result"));
		String b = name();
		String c = name();
		try (ChatUser u = user(name()); ChatUser bu = user(b); ChatUser cu = user(c)) {
			u.request("AddBuddy", "bid=\"" + b + "\"");
			assertEquals(b, u.client.await("NewBuddy").getChild("g").getChild("u").getAttributeValue("id"));
			u.request("AddBuddy", "bid=\"" + c + "\" gid=\"1\"");
			assertEquals("1", u.client.await("NewBuddy").getChild("g").getAttributeValue("id"));
		} finally {
			assertEquals("0", admin.ask("EditFL", "e=\"0\"", "").getAttributeValue("result"));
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
		assertEquals("0", admin.ask("ECX", "", "<h5 g8=\"300\"/>").getAttributeValue("r"));
		try (ChatUser u = new ChatUser()) {
			assertEquals("300", u.init.getAttributeValue("mml"));
		}
		assertEquals("0", admin.ask("ESCX", "n=\"default\" c1=\"0x123456\"", "").getAttributeValue("r"));
		java.nio.file.Path group = ServerProcess.get().home.resolve("etc/groups/default");
		String config = java.nio.file.Files.readString(group.resolve("server.xml"));
		assertTrue(config.contains("darn") && config.contains("id=\"7\""), config);
		assertFalse(java.nio.file.Files.readString(group.resolve("client.xml")).contains("FCClient"));
		String color = java.nio.file.Files.readString(group.resolve("skin/default/color.xml"));
		assertTrue(color.contains("0x123456") && !color.contains("msqid"), color);
	}

	/** Param: the talk interval caps no connection, the next Login reports the public message log flag, and an edit of fcserver.xml since the start stays. */
	@Test
	void systemParamsReachNewUsers() throws Exception {
		String n = name();
		admin.ask("AddAdmin", "id=\"" + n + "\" pwd=\"p\" ugp=\"superadmin\"", "");
		java.nio.file.Path config = ServerProcess.get().home.resolve("etc/fcserver.xml");
		String before = java.nio.file.Files.readString(config);
		try (ChatUser first = new ChatUser()) {
			java.nio.file.Files.writeString(config, before.replace("<user-timeout>300<", "<user-timeout>301<"));
			assertEquals("0", admin.ask("Param", "ti=\"2\" espumh=\"1\"", "").getAttributeValue("result"));
			assertTrue(java.nio.file.Files.readString(config).contains("<user-timeout>301<"));
			ChatUser other = new ChatUser(ServerProcess.CHAT_PORT, 4);
			assertEquals("1", other.ask("Login", "userid=\"" + n + "\" passwd=\"p\" st=\"1\"", "").getAttributeValue("espumh"));
			other.client.close();
		} finally {
			java.nio.file.Files.writeString(config, before);
			admin.ask("Param", "ti=\"0\"", "");
			admin.ask("RemoveAdmin", "id=\"" + n + "\"", "");
		}
	}

	/** Integrated database settings: a JDBC user table is saved in the group's database folder and read back; mode 1 is MySQL. */
	@Test
	void integratedDatabaseSettings() throws Exception {
		java.nio.file.Path home = ServerProcess.get().home;
		String derby = java.nio.file.Files.readString(home.resolve("etc/Derby.xml"));
		String url = ":" + (10702 + ServerProcess.OFFSET) + "/";
		try {
			assertEquals("1", admin.ask("EIDBC", "m=\"1\"", "").getAttributeValue("result"));
			assertEquals("0", admin.ask("EIDBC", "m=\"3\"", derby.substring(derby.indexOf("<database>"))).getAttributeValue("result"));
			assertTrue(java.nio.file.Files.readString(home.resolve("etc/groups/default/database/CommonDB.xml")).contains(url));
			assertTrue(admin.ask("IntegratedDatabase", "m=\"3\"", "").getChild("database").getChildText("jdbc-url").contains(url));
			assertTrue(admin.ask("IntegratedDatabase", "m=\"1\"", "").getChild("database").getChildText("jdbc-url").startsWith("jdbc:mysql:"));
		} finally {
			assertEquals("0", admin.ask("EIDBC", "m=\"0\"", "").getAttributeValue("result"));
		}
	}

	/** The group's saved configuration: path below server.xml ("/" separated), then an attribute or "" for the text. */
	static String saved(String path, String attribute) throws Exception {
		Element e = ChatClient.parse(java.nio.file.Files.readString(ServerProcess.get().home.resolve("etc/groups/default/server.xml")));
		for (String step : path.split("/")) {
			e = e.getChild(step);
		}
		return attribute.isEmpty() ? e.getTextTrim() : e.getAttributeValue(attribute);
	}

	/**
	 * Every module editor saves its module to the group's server.xml and a client's Init after it
	 * shows the new state; then the shipped state is put back (and saved) for the other tests.
	 * Columns: command, new attributes, children, saved path, attribute, new value, old attributes, old value.
	 */
	@Test
	void moduleEditorsSaveTheGroupConfig() throws Exception {
		String u = "uu=\"http://127.0.0.1/u\" du=\"http://127.0.0.1/d\" ";
		String[][] editors = {
				{ "EditAV", "a=\"1\" v=\"1\" nr=\"0\" csoa=\"1\" csom=\"1\" mw=\"4\" ag=\"1\"", "", "Modules/audio-video", "video", "On",
						"a=\"0\" v=\"0\" nr=\"0\" csoa=\"0\" csom=\"0\" mw=\"5\" ag=\"1\"", "Off" },
				{ "EditVAC", "e=\"1\"", "", "Modules/visual-avatar-chat", "enable", "On", "e=\"0\"", "Off" },
				{ "EditWB", "e=\"1\" udp=\"1\" ump=\"1\" w=\"400\" h=\"300\"", "", "Modules/white-board", "enable", "On",
						"e=\"0\" udp=\"1\" ump=\"1\" w=\"400\" h=\"300\"", "Off" },
				{ "EditHW", "e=\"1\"", "", "Modules/hand-writing", "enable", "On", "e=\"0\"", "Off" },
				{ "EditIT", "el=\"1\" ep=\"1\" " + u + "mus=\"99\" ih=\"10\" iw=\"10\" ag=\"1\" ali=\"1\"", "", "Modules/image-transfer",
						"enablePrivate", "On", "el=\"1\" ep=\"0\" uu=\"\" du=\"\" mus=\"1024\" ih=\"200\" iw=\"200\" ag=\"1\" ali=\"0\"", "Off" },
				{ "EditIA", "e=\"1\"", "", "Modules/invisible-admin", "enable", "On", "e=\"0\"", "Off" },
				{ "EditFMS", "uri=\"rtmp://127.0.0.1/x\"", "", "Modules/flash-media-server", "targetURI", "rtmp://127.0.0.1/x", "uri=\"\"", "" },
				{ "EIMI", "en=\"1\" em=\"1\" im=\"1\" msg=\"m\" sb=\"s\" ctt=\"c\" url=\"http://127.0.0.1/\"", "",
						"Modules/im-friends-invitation", "enable", "On", "en=\"0\" em=\"0\" im=\"0\" msg=\"\" sb=\"\" ctt=\"\" url=\"\"", "Off" },
				{ "EditEC", "e=\"1\"", "", "Modules/event-chat", "enable", "On", "e=\"0\"", "Off" },
				{ "ELS", "e=\"1\"", "", "Modules/live-show", "enable", "On", "e=\"0\"", "Off" },
				{ "EditEM", "e=\"1\"", "", "Modules/encrypt-message", "enable", "On", "e=\"0\"", "Off" },
				{ "EditFT", "e=\"1\" " + u + "mfs=\"77\" p=\"11111\" ae=\"*.txt\"", "", "Modules/file-transfer", "maxFileSize", "77",
						"e=\"1\" uu=\"\" du=\"\" mfs=\"1024\" p=\"11111\" ae=\"*.*\"", "1024" },
				{ "EditCN", "e=\"0\"", "", "Modules/change-nick", "enable", "Off", "e=\"1\"", "On" },
				{ "EGM", "e=\"1\"", "", "game", "enable", "On", "e=\"0\"", "Off" },
				{ "EditFL", "e=\"1\"", "", "Modules/friend-list", "enable", "On", "e=\"0\"", "Off" },
				{ "EditLH", "eab=\"0\" h=\"127.0.0.1\" p=\"1\"", "", "livehelp", "host", "127.0.0.1", "eab=\"0\" h=\"\" p=\"0\"", "" },
				{ "EAD", "", "<e>1</e>Buy now", "client/ad", "", "Buy now", "", "" },
				{ "EIDBC", "m=\"4\"", "<url charset=\"UTF-8\">http://127.0.0.1/auth</url>", "integrated-other-database", "", "URL", "m=\"0\"", "None" } };
		try {
			for (String[] e : editors) {
				Element reply = admin.ask(e[0], e[1], e[2]);
				assertEquals("0", reply.getAttributeValue("result", reply.getAttributeValue("r")), e[0]);
				assertEquals(e[5], saved(e[3], e[4]), e[0]);
			}
			assertEquals("0", admin.ask("EAD", "", "<e>1</e>BUY NOW").getAttributeValue("r"));
			assertEquals("BUY NOW", saved("client/ad", ""));
			try (ChatUser client = new ChatUser()) {
				Element init = client.init;
				for (String flag : new String[] { "ea", "ev", "ew", "ehw", "iam", "ebl", "egm", "ali" }) {
					assertEquals("1", init.getAttributeValue(flag), flag);
				}
				assertEquals("0", init.getAttributeValue("ecn"));
				assertEquals("rtmp://127.0.0.1/x", init.getAttributeValue("fms"));
				assertEquals("77", init.getChild("ft").getAttributeValue("mfs"));
				assertNotNull(init.getAttributeValue("iem"));
			}
		} finally {
			for (String[] e : editors) {
				Element reply = admin.ask(e[0], e[6], e[0].equals("EAD") ? "<e>0</e>" : "");
				assertEquals("0", reply.getAttributeValue("result", reply.getAttributeValue("r")), e[0]);
				assertEquals(e[7], saved(e[3], e[4]), e[0]);
			}
		}
		assertEquals("1", admin.ask("EditWB", "e=\"1\" w=\"400\" h=\"300\"", "").getAttributeValue("result"));
	}

	@Test
	void recordsAnswer() throws Exception {
		assertNotNull(admin.ask("RunCommand", "", "").getAttributeValue("tpn"));
		assertTrue(admin.ask("RequestProtocol", "", "").getAttributeValue("fl").contains("EditWB,"));
		assertNotNull(admin.ask("GroupLog", "", ""));
		assertNotNull(admin.ask("SearchMessageLog", "", ""));
		assertEquals("0", admin.ask("Traffic", "", "<st>0</st><et>9999999999999</et><tp>0</tp>").getAttributeValue("st"));
	}

	static Element api(String attributes) throws Exception {
		return api(ServerProcess.CHAT_PORT, attributes);
	}

	static Element api(int port, String attributes) throws Exception {
		try (ChatClient c = new ChatClient(port)) {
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

	/**
	 * On a server of its own (the group is stopped and restarted; audio-video switched on in the
	 * shipped server.xml): the shipped user group's permissions (EUGPLST),
	 * room monitors (RoomMonitor, DelRoomMonitor), and the group's stop, start and restart by the
	 * server API and by RSG.
	 */
	@Test
	void userGroupsMonitorsAndGroupLifecycle() throws Exception {
		try (ServerProcess server = ServerProcess.start(250, home -> {
			try {
				java.nio.file.Path config = home.resolve("etc/groups/default/server.xml");
				java.nio.file.Files.writeString(config, java.nio.file.Files.readString(config)
						.replace("audio=\"Off\" video=\"Off\"", "audio=\"On\" video=\"On\"")
						.replace("remote-controller-msn-edition enable=\"Off\"", "remote-controller-msn-edition enable=\"On\""));
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		})) {
			int port = server.chatPort;
			ChatUser a = new ChatUser(port, 4);
			assertEquals("5", a.ask("Login", "userid=\"admin\" passwd=\"admin\" st=\"1\"", "").getAttributeValue("result"));
			a.ask("Enter", "room=\"1\"", "");
			assertEquals("0", a.ask("EUGPLST", "", "<ugp n=\"admin\"><upms eli=\"1\" ecg=\"1\" ebs=\"1\" ers=\"1\" ess=\"1\" eum=\"1\""
					+ " ems=\"0\" esm=\"1\" egs=\"1\" eilh=\"1\" ea=\"1\" est=\"0\" efs=\"1\"/></ugp>").getAttributeValue("r"));
			assertEquals("0", a.ask("RQUGPLST", "", "").getChild("ugp").getChild("upms").getAttributeValue("ems"));
			assertTrue(java.nio.file.Files.readString(server.home.resolve("etc/groups/default/server.xml")).contains("enableModuleSettings=\"Off\""));

			assertEquals("0", a.ask("ACB", "a=\"bot@example.com\" p=\"botpw\" e=\"1\"", "").getAttributeValue("r"));
			String bot = a.ask("ACRM", "rid=\"1\" msgr=\"watcher@example.com\"", "").getAttributeValue("bid");
			Element monitor = a.ask("RoomMonitor", "", "<rid>1</rid>").getChild("rmtl").getChild("m");
			assertEquals("watcher@example.com", monitor.getAttributeValue("msgr"));
			String del = "rid=\"1\" bid=\"" + bot + "\" msgr=\"watcher@example.com\"";
			assertEquals("0", a.ask("DelRoomMonitor", del, "").getAttributeValue("r"));
			assertEquals("1", a.ask("DelRoomMonitor", del, "").getAttributeValue("r"));

			assertEquals("1", api(port, "type=\"get_room_user_number\" api_pwd=\"apipass\" room=\"1\"").getAttributeValue("result"));
			assertEquals("0", api(port, "type=\"stop_group\" api_pwd=\"apipass\"").getAttributeValue("result"));
			assertTrue(a.client.closedByServer());
			try (ChatClient c = new ChatClient(port)) {
				c.send("<Init g=\"default\" v=\"7.5.0-0915\" d=\"localhost\"/>");
				assertEquals("2", c.await("d").getAttributeValue("m"));
			}
			assertEquals("0", api(port, "type=\"start_group\" api_pwd=\"apipass\"").getAttributeValue("result"));
			assertEquals("3", api(port, "type=\"start_group\" api_pwd=\"apipass\"").getAttributeValue("result"));
			assertEquals("0", api(port, "type=\"restart_group\" api_pwd=\"apipass\"").getAttributeValue("result"));
			a = new ChatUser(port, 4);
			assertEquals("5", a.ask("Login", "userid=\"admin\" passwd=\"admin\" st=\"1\"", "").getAttributeValue("result"));
			a.ask("Enter", "room=\"1\"", "");
			a.send("RSG", "", "");
			assertTrue(a.client.closedByServer());
		}
	}
}
