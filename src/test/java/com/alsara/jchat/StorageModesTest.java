package com.alsara.jchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

import unnamed.KeyCipher;

/**
 * The storage modes behind login, rooms, message logs and traffic, each on a server of its own.
 */
class StorageModesTest {

	private static String register(User anyone) throws Exception {
		String name = "s" + UUID.randomUUID().toString().substring(0, 8);
		anyone.request("RGST", "un=\"" + name + "\" pwd=\"pw\" email=\"" + name + "@example.org\"");
		assertEquals("0", anyone.client.await("RGST").getAttributeValue("r"));
		return name;
	}

	@Test
	void derbyKeepsRoomsAndFindsMessageLogs() throws Exception {
		String word = "w" + System.nanoTime();
		Path home;
		String name;
		try (ServerProcess server = ServerProcess.start(300, h -> {
		})) {
			home = server.home;
			try (User admin = new User(server, 1); User user = new User(server)) {
				assertEquals("5", admin.login("admin", "admin").getAttributeValue("result"));
				admin.request("AddRoom", "name=\"Kept\" max=\"20\"");
				Element added = admin.client.await("AddRoom");
				assertEquals("0", added.getAttributeValue("result"), server.console());
				name = register(user);
				assertEquals("0", user.login(name, "pw").getAttributeValue("result"));
				user.request("Enter", "room=\"1\"");
				user.client.await("Enter");
				user.request("TalkMsg", "msg=\"" + word + "\"");
				Thread.sleep(25000);
				admin.request("SearchMessageLog", "mkw=\"" + word + "\"");
				Element found = admin.client.await("SearchMessageLog");
				assertEquals(word, found.getChild("ml").getAttributeValue("m"), server.console());
			}
		}
		try (ServerProcess again = ServerProcess.start(301, h -> copy(home.resolve("database"), h.resolve("database")));
				User user = new User(again)) {
			assertTrue(user.init.getChild("RoomList").getChildren().stream()
					.anyMatch(r -> "Kept".equals(((Element) r).getAttributeValue("name"))), again.console());
			assertEquals("0", user.login(name, "pw").getAttributeValue("result"));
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

	/** A logged-in capable client of a given server: Init, then requests numbered as ChatUser does. */
	static final class User implements AutoCloseable {
		final ChatClient client;
		private final KeyCipher cipher = new KeyCipher();
		private final long joinTime;
		private long sequence;

		User(ServerProcess server) throws Exception {
			this(server, 0);
		}

		User(ServerProcess server, int chatMode) throws Exception {
			client = new ChatClient(server.chatPort);
			client.send("<Init g=\"default\" v=\"7.5.0-0915\" d=\"localhost\" chatmode=\"" + chatMode + "\"/>");
			init = client.await("Init");
			joinTime = Long.parseLong(cipher.decrypt(init.getAttributeValue("msqsid")));
		}

		final Element init;

		void request(String name, String attributes) throws Exception {
			client.send("<" + name + " " + attributes + " msqid=\"" + cipher.encrypt(String.valueOf(joinTime + ++sequence)) + "\"/>");
		}

		Element login(String user, String password) throws Exception {
			request("Login", "userid=\"" + user + "\" passwd=\"" + password + "\" st=\"1\"");
			return client.await("Login");
		}

		public void close() throws Exception {
			client.close();
		}
	}
}
