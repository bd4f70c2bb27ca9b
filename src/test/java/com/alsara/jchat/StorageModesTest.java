package com.alsara.jchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.nio.file.Path;
import java.util.UUID;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

/**
 * The storage modes behind login, rooms, message logs and traffic, each on a server of its own.
 */
class StorageModesTest {

	@Test
	void derbyKeepsRoomsAndFindsMessageLogs() throws Exception {
		String word = "w" + System.nanoTime();
		Path home;
		String name;
		try (ServerProcess server = ServerProcess.start(350, h -> {
		})) {
			home = server.home;
			try (ChatUser admin = new ChatUser(server.chatPort, 1); ChatUser user = new ChatUser(server.chatPort, 0)) {
				assertEquals("5", admin.login("admin", "admin").getAttributeValue("result"));
				admin.request("AddRoom", "name=\"Kept\" max=\"20\"");
				Element added = admin.client.await("AddRoom");
				assertEquals("0", added.getAttributeValue("result"), server.console());
				name = user.register();
				assertEquals("0", user.login(name, "pw").getAttributeValue("result"));
				user.request("Enter", "room=\"1\"");
				user.client.await("Enter");
				user.request("TalkMsg", "msg=\"" + word + "\"");
				Thread.sleep(25000);
				admin.request("SearchMessageLog", "mkw=\"" + word + "\"");
				Element found = admin.client.await("SearchMessageLog");
				assertEquals(word, found.getChild("ml").getAttributeValue("m"), server.console());
				// the per-room Traffic form: st and et are children beside the room entries
				long now = System.currentTimeMillis();
				admin.client.send("<Traffic msqid=\"" + admin.nextId() + "\"><st>" + (now - 3600000) + "</st><et>" + now
						+ "</et><r><tp>0</tp><rid>1</rid></r></Traffic>");
				assertEquals("1", admin.client.await("Traffic").getChild("r").getAttributeValue("rid"));
			}
		}
		try (ServerProcess again = ServerProcess.start(351, h -> copy(home.resolve("database"), h.resolve("database")));
				ChatUser user = new ChatUser(again.chatPort, 0)) {
			assertTrue(user.init.getChild("RoomList").getChildren().stream()
					.anyMatch(r -> "Kept".equals(((Element) r).getAttributeValue("name"))), again.console());
			assertEquals("0", user.login(name, "pw").getAttributeValue("result"));
		}
	}

	@Test
	void commonModeWithTheShippedSettingsKeepsARoomABanAndAUser() throws Exception {
		Path home;
		String name;
		String first = UUID.randomUUID().toString();
		try (ServerProcess server = ServerProcess.start(355, h -> edit(h.resolve("etc/fcserver.xml"), "<database-mode>Derby<", "<database-mode>Common<"));
				ChatUser admin = new ChatUser(server.chatPort, 1); ChatUser user = new ChatUser(server.chatPort, 0)) {
			home = server.home;
			assertTrue(admin.init.getChild("RoomList").getChildren().stream()
					.anyMatch(r -> "Lobby".equals(((Element) r).getAttributeValue("name"))), server.console());
			assertEquals("5", admin.login("admin", "admin").getAttributeValue("result"));
			admin.request("AddRoom", "name=\"Kept\" max=\"20\"");
			assertEquals("0", admin.client.await("AddRoom").getAttributeValue("result"), server.console());
			name = user.register();
			for (String sid : new String[] { first, UUID.randomUUID().toString() }) {
				admin.request("B", "un=\"b" + sid.substring(0, 8) + "\" uuid=\"" + sid + "\" d=\"600000\"");
				assertEquals("0", admin.client.await("B").getAttributeValue("r"), server.console());
			}
		}
		try (ServerProcess again = ServerProcess.start(356, h -> {
			edit(h.resolve("etc/fcserver.xml"), "<database-mode>Derby<", "<database-mode>Common<");
			copy(home.resolve("database"), h.resolve("database"));
		}); ChatUser user = new ChatUser(again.chatPort, 0); ChatClient banned = new ChatClient(again.chatPort)) {
			assertTrue(user.init.getChild("RoomList").getChildren().stream()
					.anyMatch(r -> "Kept".equals(((Element) r).getAttributeValue("name"))), again.console());
			assertEquals("0", user.login(name, "pw").getAttributeValue("result"));
			banned.send("<Init g=\"default\" v=\"7.5.0-0915\" d=\"localhost\" sid=\"" + first + "\"/>");
			assertEquals("3", banned.await("d").getAttributeValue("m"));
		}
	}

	@Test
	void hsqldbModeLogsInAndMovesIntoTheConfiguredStore() throws Exception {
		Path home;
		String name;
		try (ServerProcess server = ServerProcess.start(352, h -> {
			edit(h.resolve("etc/fcserver.xml"), "<database-mode>Derby<", "<database-mode>Default<");
			edit(h.resolve("etc/DefaultDB.xml"), ":9001/", ":" + (10702 + ServerProcess.OFFSET + 352) + "/");
		}); ChatUser user = new ChatUser(server.chatPort, 0)) {
			home = server.home;
			name = user.register();
			assertEquals("0", user.login(name, "pw").getAttributeValue("result"), server.console());
			try (ChatUser again = new ChatUser(server.chatPort, 0)) {
				assertEquals("1", again.login(name, "bad").getAttributeValue("result"));
			}
		}
		// the transfer serves the HSQLDB files on its fixed port 9001 and moves them into Derby
		edit(home.resolve("etc/fcserver.xml"), "<database-mode>Default<", "<database-mode>Derby<");
		edit(home.resolve("etc/DefaultDB.xml"), ":" + (10702 + ServerProcess.OFFSET + 352) + "/", ":9001/");
		Process transfer = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
				"com.alsara.jchat.FCServer", "hsqldb").directory(home.toFile()).redirectErrorStream(true).start();
		String output = new String(transfer.getInputStream().readAllBytes());
		transfer.waitFor();
		assertTrue(output.contains("Data transfer is completed!"), output);
		try (ServerProcess derby = ServerProcess.start(352, h -> copy(home.resolve("database"), h.resolve("database")));
				ChatUser user = new ChatUser(derby.chatPort, 0)) {
			assertEquals("0", user.login(name, "pw").getAttributeValue("result"), derby.console());
		}
	}

	@Test
	void mysqlModeLogsInAgainstMariaDb() throws Exception {
		assumeTrue(mariaDbAnswers(), "no MariaDB on 127.0.0.1:3306");
		// the account also sees flashchat_other (.ci/run): a table of the store's there is not the store's own
		try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/flashchat", "flashchat", "flashchat")) {
			db.createStatement().execute("create table if not exists flashchat_other.server_info (id int)");
			db.createStatement().execute("drop table if exists server_info");
			try (ServerProcess server = ServerProcess.start(353,
					h -> edit(h.resolve("etc/fcserver.xml"), "<database-mode>Derby<", "<database-mode>Mysql<"));
					ChatUser user = new ChatUser(server.chatPort, 0)) {
				String name = user.register();
				assertEquals("0", user.login(name, "pw").getAttributeValue("result"), server.console());
				assertTrue(db.getMetaData().getTables("flashchat", null, "server_info", null).next(), server.console());
			}
		}
	}

	@Test
	void integratedMariaDbUserTableAndFileLogs() throws Exception {
		assumeTrue(mariaDbAnswers(), "no MariaDB on 127.0.0.1:3306");
		String name = "m" + UUID.randomUUID().toString().substring(0, 8);
		try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/flashchat", "flashchat", "flashchat")) {
			db.createStatement().execute("create table if not exists site_members (login varchar(64) primary key, secret varchar(64))");
			var insert = db.prepareStatement("insert into site_members values (?, ?)");
			insert.setString(1, name);
			insert.setString(2, "right");
			insert.executeUpdate();
		}
		String word = "f" + System.nanoTime();
		try (ServerProcess server = ServerProcess.start(354, h -> {
			Path group = h.resolve("etc/groups/default");
			edit(group.resolve("server.xml"), ">NONE<", ">MYSQL<");
			edit(group.resolve("server.xml"), "<message-logs type=\"0\">", "<message-logs type=\"1\">");
			edit(group.resolve("server.xml"), "<group-logs type=\"0\"", "<group-logs type=\"1\"");
			try {
				Files.createDirectories(group.resolve("database"));
				Files.writeString(group.resolve("database/Mysql.xml"), Files.readString(h.resolve("etc/Mysql.xml"))
						.replace(">users<", ">site_members<").replace(">user_name<", ">login<").replace(">password<", ">secret<"));
			} catch (java.io.IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		}); ChatUser user = new ChatUser(server.chatPort, 0); ChatUser wrong = new ChatUser(server.chatPort, 0)) {
			assertEquals("1", wrong.login(name, "wrong").getAttributeValue("result"), server.console());
			assertEquals("0", user.login(name, "right").getAttributeValue("result"), server.console());
			user.request("Enter", "room=\"1\"");
			user.client.await("Enter");
			user.request("TalkMsg", "msg=\"" + word + "\"");
			Thread.sleep(25000);
			try (java.util.stream.Stream<Path> logs = Files.walk(server.home.resolve("data"))) {
				assertTrue(logs.filter(p -> p.getFileName().toString().startsWith("public")).anyMatch(p -> {
					try {
						return Files.readString(p).contains(word);
					} catch (java.io.IOException e) {
						return false;
					}
				}), server.console());
			}
			assertTrue(Files.readString(server.home.resolve("data/default/logs/access.log")).contains(name + " - "));
			Path errors = server.home.resolve("logs/error.log");
			assertFalse(Files.exists(errors) && Files.readString(errors).contains(word), "chat lines leak into error.log");
		}
	}

	@Test
	void minuteTaskExportsTemplateLogsDropsOldLogsAndListsRoomUsers() throws Exception {
		String word = "t" + System.nanoTime();
		try (ServerProcess server = ServerProcess.start(357, h -> {
			fileGroupLogs(h, "3");
			try {
				// a group log rolled long before the 7 days the group keeps
				Files.createDirectories(h.resolve("data/default/logs"));
				Files.writeString(h.resolve("data/default/logs/access.log.2000-01-01"), "old");
			} catch (java.io.IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		}); ChatUser user = new ChatUser(server.chatPort, 0)) {
			String name = talkInRoomOne(user, word);
			Path html = server.home.resolve("data/default/message-logs/1/public.html");
			Path room = server.home.resolve("data/default/room_1.txt");
			for (int i = 0; i < 130 && !(Files.exists(html) && Files.readString(html).contains(word) && Files.exists(room)); i++) {
				Thread.sleep(1000);
			}
			assertTrue(Files.exists(html) && Files.readString(html).contains(word), server.console());
			// times and enter rows as the file logs write them
			assertTrue(Files.readString(html).matches("(?s).*<tr><td>\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d [AP]M \\S+</td><td>" + name + "</td><td></td><td>enter the room</td></tr>.*"), Files.readString(html));
			assertTrue(Files.readString(room).contains(name));
			assertFalse(Files.exists(server.home.resolve("data/default/logs/access.log.2000-01-01")));
		}
	}

	@Test
	void fileLogsWriteOneReadableLinePerEntry() throws Exception {
		String word = "l" + System.nanoTime();
		try (ServerProcess server = ServerProcess.start(358, h -> fileGroupLogs(h, "1")); ChatUser user = new ChatUser(server.chatPort, 0)) {
			String name = talkInRoomOne(user, word);
			Path log = server.home.resolve("data/default/message-logs/1/public.log");
			for (int i = 0; i < 40 && !(Files.exists(log) && Files.readString(log).contains(word)); i++) {
				Thread.sleep(1000);
			}
			assertTrue(Files.exists(log) && Files.readString(log).contains(name + " says " + word + System.lineSeparator()), server.console());
			for (Path file : new Path[] { log, server.home.resolve("data/default/logs/access.log") }) {
				String text = Files.readString(file);
				assertFalse(text.contains("u00D8") || text.contains(System.lineSeparator() + System.lineSeparator()), text);
			}
		}
	}

	/** Group logs to files and message logs of the given type. */
	private static void fileGroupLogs(Path home, String messageLogType) {
		Path group = home.resolve("etc/groups/default/server.xml");
		edit(group, "<message-logs type=\"0\">", "<message-logs type=\"" + messageLogType + "\">");
		edit(group, "<group-logs type=\"0\"", "<group-logs type=\"1\"");
	}

	/** A new user logs in, enters room 1 and says the word there. */
	private static String talkInRoomOne(ChatUser user, String word) throws Exception {
		String name = user.register();
		assertEquals("0", user.login(name, "pw").getAttributeValue("result"));
		user.request("Enter", "room=\"1\"");
		user.client.await("Enter");
		user.request("TalkMsg", "msg=\"" + word + "\"");
		return name;
	}

	private static boolean mariaDbAnswers() {
		try (Socket probe = new Socket("127.0.0.1", 3306)) {
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	private static void edit(Path file, String from, String to) {
		try {
			String text = Files.readString(file);
			assertTrue(text.contains(from), file + " lacks " + from);
			Files.writeString(file, text.replace(from, to));
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	private static void copy(Path from, Path to) {
		try (java.util.stream.Stream<Path> paths = Files.walk(from)) {
			for (Path source : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(source).toString());
				if (Files.isDirectory(source)) {
					Files.createDirectories(target);
				} else {
					Files.copy(source, target, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

}
