package com.alsara.jchat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import unnamed.ServerVerifier;

/**
 * Two servers on one store: each registers itself in server_info. With the built-in licence
 * (one server) neither links to the other, and the licence-server path refuses without a key.
 */
class ClusterTest {

	@Test
	void theLicenceServerPathRefusesWithoutAKey() {
		assertTrue(new ServerVerifier().size() < 0);
	}

	@Test
	void twoServersOnOneStoreBothRegister() throws Exception {
		try (ServerProcess a = ServerProcess.start(600, home -> {
		}); ServerProcess b = ServerProcess.start(610, home -> {
			try {
				Path config = home.resolve("etc/fcserver.xml");
				Files.writeString(config, Files.readString(config).replace("<database-server enable=\"On\"",
						"<database-server enable=\"Off\""));
				Path derby = home.resolve("etc/Derby.xml");
				Files.writeString(derby, Files.readString(derby).replace(":" + (10702 + ServerProcess.OFFSET + 610) + "/",
						":" + (10702 + ServerProcess.OFFSET + 600) + "/"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		})) {
			Set<String> ports = new HashSet<>();
			try (Connection db = DriverManager.getConnection(
					"jdbc:derby://127.0.0.1:" + (10702 + ServerProcess.OFFSET + 600) + "/flashchat", "sa", "DERBY_PASSWORD");
					ResultSet rows = db.createStatement().executeQuery("select port from server_info")) {
				while (rows.next()) {
					ports.add(rows.getString(1));
				}
			}
			assertTrue(ports.contains(String.valueOf(a.chatPort)), ports.toString());
			assertTrue(ports.contains(String.valueOf(b.chatPort)), ports.toString());
		}
	}
}
