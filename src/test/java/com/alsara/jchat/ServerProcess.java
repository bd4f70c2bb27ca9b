package com.alsara.jchat;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * Starts the server as the README does: FCServer in a copy of the server/ home folder, in its own
 * JVM, and waits until the chat port answers. The shared one serves the tests that need no
 * configuration of their own; the system property fcserver.portOffset moves every port of a run.
 */
final class ServerProcess implements AutoCloseable {

	static final int OFFSET = Integer.getInteger("fcserver.portOffset", 0);

	static final int CHAT_PORT = 51127 + OFFSET;

	static final int HTTP_PORT = 35555 + OFFSET;

	private static ServerProcess shared;

	final Path home;

	final int chatPort;

	final int httpPort;

	private final Process process;

	private ServerProcess(Path home, Process process, int chatPort, int httpPort) {
		this.home = home;
		this.process = process;
		this.chatPort = chatPort;
		this.httpPort = httpPort;
	}

	static synchronized ServerProcess get() throws Exception {
		if (shared == null) {
			shared = start(0, home -> {
			});
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					shared.process.destroyForcibly().waitFor();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}));
		}
		return shared;
	}

	/**
	 * A server of its own: ports moved by shift (on top of the run's offset), then the caller's
	 * changes to the copied home folder, then the start with the given JVM options.
	 */
	static ServerProcess start(int shift, Consumer<Path> configure, String... jvmOptions) throws Exception {
		Path home = Files.createTempDirectory("fcserver");
		copy(new File("server").toPath(), home);
		int offset = OFFSET + shift;
		Path config = home.resolve("etc/fcserver.xml");
		Files.writeString(config, Files.readString(config).replace("\"51127\"", "\"" + (51127 + offset) + "\"")
				.replace("\"51128\"", "\"" + (51128 + offset) + "\"").replace("\"35555\"", "\"" + (35555 + offset) + "\"")
				.replace("\"10702\"", "\"" + (10702 + offset) + "\""));
		Path derby = home.resolve("etc/Derby.xml");
		Files.writeString(derby, Files.readString(derby).replace(":10702/", ":" + (10702 + offset) + "/"));
		configure.accept(home);
		List<String> command = new ArrayList<>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("--add-opens");
		command.add("java.base/java.lang=ALL-UNNAMED");
		command.addAll(List.of(jvmOptions));
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add("com.alsara.jchat.FCServer");
		Process process = new ProcessBuilder(command).directory(home.toFile())
				.redirectErrorStream(true).redirectOutput(home.resolve("console.log").toFile()).start();
		long deadline = System.currentTimeMillis() + 120000;
		while (System.currentTimeMillis() < deadline) {
			if (!process.isAlive()) {
				throw new IllegalStateException("server exited: " + Files.readString(home.resolve("console.log")));
			}
			if (Files.readString(home.resolve("console.log")).contains("has been Started")) {
				try (Socket probe = new Socket("127.0.0.1", 51127 + offset)) {
					return new ServerProcess(home, process, 51127 + offset, 35555 + offset);
				} catch (IOException notYet) {
					// the listener comes up with the banner
				}
			}
			Thread.sleep(300);
		}
		process.destroyForcibly();
		throw new IllegalStateException("server did not start: " + Files.readString(home.resolve("console.log")));
	}

	String console() throws IOException {
		return Files.readString(home.resolve("console.log"));
	}

	public void close() throws Exception {
		process.destroy();
		process.waitFor();
	}

	static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path source : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(source).toString());
				if (Files.isDirectory(source)) {
					Files.createDirectories(target);
				} else {
					Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
