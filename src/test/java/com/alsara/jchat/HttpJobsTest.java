package com.alsara.jchat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The HTTP side of a server started as the README starts it (data API open to 127.0.0.1, file
 * and image transfer on in the shipped group).
 */
class HttpJobsTest {

	private static ServerProcess server;

	@BeforeAll
	static void start() throws Exception {
		server = ServerProcess.get();
	}

	/** One answer read off a raw socket: status, headers (lower-case names), body; null when the server just closed. */
	record Answer(int status, Map<String, String> headers, byte[] body) {
		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	static Answer read(InputStream in) throws Exception {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0) {
			head.write(b);
			if (head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
				break;
			}
		}
		if (head.size() == 0) {
			return null;
		}
		String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
		Map<String, String> headers = new TreeMap<>();
		for (int i = 1; i < lines.length; i++) {
			headers.put(lines[i].substring(0, lines[i].indexOf(':')).toLowerCase(), lines[i].substring(lines[i].indexOf(':') + 1).trim());
		}
		byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
		return new Answer(Integer.parseInt(lines[0].split(" ")[1]), headers, body);
	}

	static Answer http(int port, String method, String path, String headers, byte[] body) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(10000);
			OutputStream out = socket.getOutputStream();
			out.write((method + " " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n" + headers
					+ (body == null ? "" : "Content-Length: " + body.length + "\r\n") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
			if (body != null) {
				out.write(body);
			}
			out.flush();
			return read(socket.getInputStream());
		}
	}

	static Answer get(String path) throws Exception {
		return http(ServerProcess.HTTP_PORT, "GET", path, "", null);
	}

	static Answer upload(String path, String fileName, byte[] content) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(content);
		body.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
		return http(ServerProcess.HTTP_PORT, "POST", path, "Content-Type: multipart/form-data; boundary=XyZ\r\n", body.toByteArray());
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static byte[] jpeg(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpeg", out);
		return out.toByteArray();
	}

	/** A user logged in (and, for chatmode 0, in room 1). */
	static ChatUser user(String name, String password, int chatmode) throws Exception {
		ChatUser user = new ChatUser("g=\"default\" v=\"7.5.0-0915\" d=\"localhost\" chatmode=\"" + chatmode + "\"");
		// 0, or 5 for an admin
		assertTrue(user.login(name, password).getAttributeValue("result").matches("[05]"));
		if (chatmode == 0) {
			user.request("Enter", "room=\"1\"");
			assertEquals("0", user.client.await("Enter").getAttributeValue("result"));
		}
		return user;
	}

	@Test
	void staticClientFilesWithCacheHeadersAndGzip() throws Exception {
		byte[] index = Files.readAllBytes(Path.of("server/client/index.html"));
		Answer plain = get("/index.html");
		assertEquals(200, plain.status());
		assertEquals("text/html", plain.headers().get("content-type"));
		assertNotNull(plain.headers().get("last-modified"));
		assertTrue(plain.headers().get("cache-control").startsWith("max-age="));
		long ageSeconds = (System.currentTimeMillis()
				- Files.getLastModifiedTime(ServerProcess.get().home.resolve("client/index.html")).toMillis()) / 1000;
		assertTrue(Long.parseLong(plain.headers().get("cache-control").substring("max-age=".length())) <= ageSeconds + 1);
		assertArrayEquals(index, plain.body());
		assertArrayEquals(index, get("/").body());
		Answer zipped = http(ServerProcess.HTTP_PORT, "GET", "/index.html", "Accept-Encoding: gzip\r\n", null);
		assertEquals("gzip", zipped.headers().get("content-encoding"));
		assertArrayEquals(index, new GZIPInputStream(new ByteArrayInputStream(zipped.body())).readAllBytes());
		assertEquals(404, get("/missing.html").status());
		assertEquals(404, get("/../etc/fcserver.xml").status());
	}

	@Test
	void roomListOnlineStatusAndRoomUsersScript() throws Exception {
		String name = "g" + UUID.randomUUID().toString().substring(0, 8);
		try (ChatUser user = user(name, "", 0)) {
			Answer rooms = get("/rooms.xml?group=default");
			assertEquals("text/xml", rooms.headers().get("content-type"));
			assertTrue(rooms.text().matches("<rooms><room [^>]*name=\"Lobby\"[^>]*>.*"), rooms.text());
			assertTrue(rooms.text().contains("id=\"1\""));
			assertTrue(get("/rooms.xml?group=default&listroom=1").text().contains("name=\"Lobby\""));
			assertTrue(get("/online.xml?group=default").text().matches("<online [^>]*rn=\"1\".*"));
			Answer script = get("/roomonlineusers.js?group=default&roomid=1");
			assertEquals("application/x-javascript", script.headers().get("content-type"));
			assertTrue(script.text().startsWith("var roomonlineusers=[") && script.text().contains(name), script.text());
		}
		assertEquals(404, get("/rooms.xml?group=nogroup").status());
	}

	@Test
	void robotAndTalkMessagesArePushedToTheRoomAndToOneUser() throws Exception {
		String name = "g" + UUID.randomUUID().toString().substring(0, 8);
		try (ChatUser user = user(name, "", 0)) {
			assertEquals("1", get("/robotmessage?group=default&roomid=1&msg=" + enc("robot says hi") + "&color=0xFF0000").text());
			assertEquals("robot says hi", user.client.await("RobotMessage").getAttributeValue("msg"));
			assertEquals("1", get("/talkmessage?group=default&roomid=1&username=site&msg=" + enc("to all")).text());
			assertEquals("to all", user.client.await("TalkMsg").getAttributeValue("msg"));
			assertEquals("1", get("/talkmessage?group=default&roomid=1&username=site&p=1&destusername=" + name + "&msg=psst").text());
			assertEquals("1", user.client.await("TalkMsg").getAttributeValue("p"));
			// what the handlers check: a message, a room, a known receiver
			assertEquals("0", get("/robotmessage?group=default&roomid=1").text());
			assertEquals("0", get("/robotmessage?group=default&roomid=99&msg=x").text());
			assertEquals("0", get("/talkmessage?group=default&roomid=1&username=site&p=1&destusername=nobody&msg=x").text());
		}
	}

	@Test
	void previewIsServedOnlyForAnActiveOwner() throws Exception {
		// the owner: an admin logged in with the admin client (chatmode 4)
		try (ChatUser owner = user("admin", "admin", 4)) {
			Answer preview = get("/preview.html?group=default&username=admin&code=" + enc(enc("<b>hi</b>")));
			assertEquals(200, preview.status());
			assertEquals("<b>hi</b>", preview.text());
		}
		assertNull(get("/preview.html?group=default&username=nobody&code=x"));
	}

	@Test
	void fileUploadDownloadAndThumbnail() throws Exception {
		String fn = "f" + UUID.randomUUID().toString().substring(0, 8);
		byte[] text = "line one\r\nline two\n".getBytes(StandardCharsets.UTF_8);
		assertNull(upload("/upload/file?g=default&fn=" + fn + ".txt", "a.txt", text));
		assertArrayEquals(text, Files.readAllBytes(server.home.resolve("data/default/" + fn + ".txt")));
		Answer download = get("/download?g=default&fn=" + fn + ".txt");
		assertEquals("text/plain", download.headers().get("content-type"));
		assertArrayEquals(text, download.body());

		assertNull(upload("/upload/file?g=default&fn=" + fn + ".jpg", "p.jpg", jpeg(400, 300)));
		Answer thumb = get("/download?g=default&fn=" + fn + ".jpg&pv=1&w=100&h=100");
		assertEquals("image/jpeg", thumb.headers().get("content-type"));
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(thumb.body()));
		assertTrue(image.getWidth() <= 100 && image.getHeight() <= 100);

		assertEquals(404, get("/download?g=default&fn=../../etc/fcserver.xml").status());
		assertEquals(404, get("/download?g=default&fn=nofile.txt").status());
		assertEquals(404, get("/download?g=default").status());
		assertEquals(403, get("/download?g=nogroup&fn=" + fn + ".txt").status());
	}

	@Test
	void imageUploadIsServedFromTheDocumentRoot() throws Exception {
		String fn = "i" + UUID.randomUUID().toString().substring(0, 8);
		byte[] image = jpeg(50, 40);
		assertNull(upload("/imageupload/image?g=default&fn=" + fn + ".jpg", "x.jpg", image));
		assertNull(upload("/imageupload/image?g=default&fn=" + fn + ".txt", "x.txt", image));
		Path client = server.home.resolve("client");
		try (Stream<Path> files = Files.walk(client)) {
			java.util.List<Path> stored = files.filter(p -> p.getFileName().toString().startsWith(fn)).toList();
			assertEquals(1, stored.size(), "only the JPEG is kept: " + stored);
			assertTrue(stored.get(0).toString().endsWith(".jpg"));
			Answer served = get("/" + client.relativize(stored.get(0)).toString().replace('\\', '/'));
			assertEquals("image/jpeg", served.headers().get("content-type"));
			assertArrayEquals(image, served.body());
		}
	}

	/** Posts chat XML on the user's connection, with the default form content type, as a browser does. */
	static String chat(Socket socket, String sid, String xml) throws Exception {
		byte[] body = (xml + "\0").getBytes(StandardCharsets.UTF_8);
		socket.getOutputStream().write(("POST /chat?sid=" + sid + " HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Type: application/x-www-form-urlencoded\r\nContent-Length: "
				+ body.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		socket.getOutputStream().write(body);
		Answer answer = read(socket.getInputStream());
		assertEquals("text/xml; charset=UTF-8", answer.headers().get("content-type"));
		return answer.text();
	}

	@Test
	void chatProtocolOverHttp() throws Exception {
		try (Socket socket = new Socket("127.0.0.1", ServerProcess.HTTP_PORT);
				ChatUser member = user("g" + UUID.randomUUID().toString().substring(0, 8), "", 0)) {
			socket.setSoTimeout(10000);
			OutputStream out = socket.getOutputStream();
			// XML that does not decode as form fields is still read
			String frame = chat(socket, "", "<Init g=\"default\" v=\"7.5.0-0915\" d=\"localhost\" chatmode=\"0\" zz=\"100%\"/>").split("\0")[0];
			String sid = ChatClient.parse(frame).getAttributeValue("sid");
			assertNotNull(sid, frame);
			unnamed.KeyCipher cipher = new unnamed.KeyCipher();
			long id = Long.parseLong(cipher.decrypt(ChatClient.parse(frame).getAttributeValue("msqsid")));
			String name = "h" + UUID.randomUUID().toString().substring(0, 8);
			String[][] steps = { { "Login", "userid=\"" + name + "\" passwd=\"\" st=\"1\"" }, { "Enter", "room=\"1\"" } };
			for (String[] step : steps) {
				String answers = chat(socket, sid, "<" + step[0] + " " + step[1] + " msqid=\"" + cipher.encrypt(String.valueOf(++id)) + "\"/>");
				for (int poll = 0; poll < 50 && !answers.contains("<" + step[0] + " "); poll++) {
					Thread.sleep(100);
					answers = chat(socket, sid, "");
				}
				assertTrue(answers.matches("(?s).*<" + step[0] + " [^>]*result=\"0\".*"), answers);
			}
			// the room relays the HTTP user's talk without its session id
			chat(socket, sid, "<TalkMsg msg=\"overhttp\" msqid=\"" + cipher.encrypt(String.valueOf(++id)) + "\"/>");
			org.jdom.Element talk = member.client.await("TalkMsg");
			assertEquals("overhttp", talk.getAttributeValue("msg"));
			assertNull(talk.getAttributeValue("sid"));
			// the same connection stays the user's; a body that is no XML is refused
			out.write("POST /chat HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: 4\r\n\r\n<<<<".getBytes(StandardCharsets.ISO_8859_1));
			assertEquals(400, read(socket.getInputStream()).status());
		}
		// a refused Init gets its notice, then the close
		try (Socket socket = new Socket("127.0.0.1", ServerProcess.HTTP_PORT)) {
			socket.setSoTimeout(10000);
			byte[] init = "<Init g=\"default\" v=\"7.5.0-0915\" d=\"localhost\" k=\"wrong\"/>\0".getBytes(StandardCharsets.UTF_8);
			socket.getOutputStream().write(("POST /chat HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: " + init.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			socket.getOutputStream().write(init);
			assertEquals("7", ChatClient.parse(read(socket.getInputStream()).text().split("\0")[0]).getAttributeValue("m"));
			assertEquals(-1, socket.getInputStream().read());
		}
	}

	@Test
	void restartGroup() throws Exception {
		assertEquals("1", get("/restartgroup?group=default").text());
		assertTrue(get("/rooms.xml?group=default").text().contains("name=\"Lobby\""));
		try (ChatUser user = user("g" + UUID.randomUUID().toString().substring(0, 8), "", 0)) {
			assertFalse(user.init.getAttributeValue("sid").isEmpty());
		}
		assertEquals(404, get("/restartgroup?group=nogroup").status());
	}

	@Test
	void hostsOffTheAllowListsAreRefused() throws Exception {
		try (ServerProcess other = ServerProcess.start(100, home -> {
			try {
				Path group = home.resolve("etc/groups/default/server.xml");
				Files.writeString(group, Files.readString(group).replace("<host>127.0.0.1</host>", "<host>127.0.0.2</host>"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		})) {
			for (String path : new String[] { "/rooms.xml?group=default", "/online.xml?group=default",
					"/roomonlineusers.js?group=default&roomid=1", "/robotmessage?group=default&msg=x",
					"/talkmessage?group=default&roomid=1&username=a&msg=x", "/restartgroup?group=default" }) {
				assertEquals(403, http(other.httpPort, "GET", path, "", null).status(), path);
			}
		}
	}
}
