package com.alsara.jchat;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Starts the server as the README does: FCServer in a copy of the server/ home folder, in its own
 * JVM, and waits until the chat port answers. One server serves all the tests of a run.
 */
final class ServerProcess {

	static final int CHAT_PORT = 51127;

	static final int HTTP_PORT = 35555;

	private static ServerProcess running;

	final Path home;

	private final Process process;

	private ServerProcess(Path home, Process process) {
		this.home = home;
		this.process = process;
	}

	static synchronized ServerProcess get() throws Exception {
		if (running == null) {
			running = start();
			Runtime.getRuntime().addShutdownHook(new Thread(() -> running.process.destroyForcibly()));
		}
		return running;
	}

	private static ServerProcess start() throws Exception {
		Path home = Files.createTempDirectory("fcserver");
		copy(new File("server").toPath(), home);
		List<String> command = new ArrayList<>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("--add-opens");
		command.add("java.base/java.lang=ALL-UNNAMED");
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
			try (Socket probe = new Socket("127.0.0.1", CHAT_PORT)) {
				return new ServerProcess(home, process);
			} catch (IOException notYet) {
				Thread.sleep(300);
			}
		}
		process.destroyForcibly();
		throw new IllegalStateException("server did not open its port: " + Files.readString(home.resolve("console.log")));
	}

	String console() throws IOException {
		return Files.readString(home.resolve("console.log"));
	}

	private static void copy(Path from, Path to) throws IOException {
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
