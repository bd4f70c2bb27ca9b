// Stands in for the SMTP server (server.xml <mail-smtp-server>, or the mail.smtp.host MailQue uses)
// that the mail senders (com.alsara.core.util.MailSender, unnamed.MailSender via MailQue) deliver
// to. Listens on 127.0.0.1 only, plain SMTP (no TLS).
package standins;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * A small SMTP receiver: HELO/EHLO, AUTH PLAIN and AUTH LOGIN (checked against the configured
 * user and password when one is given; without one any AUTH is refused and mail needs none),
 * MAIL FROM, RCPT TO, DATA, RSET, NOOP, QUIT. Each accepted message is written as
 * {@code <n>.eml} (envelope lines "X-Envelope-From"/"X-Envelope-To" first) into the mail folder.
 * Usage: {@code java standins.SmtpStandIn PORT FOLDER [user:password]}.
 */
public final class SmtpStandIn implements Runnable {

	private final ServerSocket server;
	private final File folder;
	private final String user;
	private final String password;
	private int count;

	public SmtpStandIn(int port, File folder, String user, String password) throws IOException {
		this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.folder = folder;
		this.user = user;
		this.password = password;
		folder.mkdirs();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}, "smtp stand-in session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1");
			reply(out, "220 127.0.0.1 SMTP stand-in ready");
			boolean authed = false;
			String from = null;
			List<String> to = new ArrayList<String>();
			String line;
			while ((line = in.readLine()) != null) {
				String upper = line.toUpperCase();
				if (upper.startsWith("EHLO")) {
					out.write("250-127.0.0.1\r\n");
					reply(out, user == null ? "250 8BITMIME" : "250 AUTH PLAIN LOGIN");
				} else if (upper.startsWith("HELO")) {
					reply(out, "250 127.0.0.1");
				} else if (upper.startsWith("AUTH PLAIN")) {
					String data = line.length() > 11 ? line.substring(11).trim() : null;
					if (data == null || data.length() == 0) {
						reply(out, "334 ");
						data = in.readLine();
					}
					String[] parts = new String(Base64.getDecoder().decode(data.trim()), "UTF-8").split("\u0000", -1);
					authed = parts.length == 3 && check(parts[1], parts[2]);
					reply(out, authed ? "235 2.7.0 Authentication successful" : "535 5.7.8 Authentication failed");
				} else if (upper.startsWith("AUTH LOGIN")) {
					reply(out, "334 VXNlcm5hbWU6");
					String u = new String(Base64.getDecoder().decode(in.readLine().trim()), "UTF-8");
					reply(out, "334 UGFzc3dvcmQ6");
					String p = new String(Base64.getDecoder().decode(in.readLine().trim()), "UTF-8");
					authed = check(u, p);
					reply(out, authed ? "235 2.7.0 Authentication successful" : "535 5.7.8 Authentication failed");
				} else if (upper.startsWith("MAIL FROM:")) {
					if (user != null && !authed) {
						reply(out, "530 5.7.0 Authentication required");
					} else {
						from = line.substring(10).trim();
						to.clear();
						reply(out, "250 OK");
					}
				} else if (upper.startsWith("RCPT TO:")) {
					if (from == null) {
						reply(out, "503 MAIL first");
					} else {
						to.add(line.substring(8).trim());
						reply(out, "250 OK");
					}
				} else if (upper.equals("DATA")) {
					if (to.isEmpty()) {
						reply(out, "503 RCPT first");
						continue;
					}
					reply(out, "354 End data with <CR><LF>.<CR><LF>");
					StringBuilder body = new StringBuilder();
					while ((line = in.readLine()) != null && !line.equals(".")) {
						body.append(line.startsWith("..") ? line.substring(1) : line).append("\r\n");
					}
					store(from, to, body.toString());
					from = null;
					to.clear();
					reply(out, "250 OK queued");
				} else if (upper.equals("RSET")) {
					from = null;
					to.clear();
					reply(out, "250 OK");
				} else if (upper.equals("NOOP")) {
					reply(out, "250 OK");
				} else if (upper.equals("QUIT")) {
					reply(out, "221 Bye");
					break;
				} else {
					reply(out, "502 Command not implemented");
				}
			}
			socket.close();
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException e2) {
			}
		}
	}

	private boolean check(String u, String p) {
		return user != null && user.equals(u) && password.equals(p);
	}

	private synchronized void store(String from, List<String> to, String body) throws IOException {
		File file = new File(folder, (++count) + ".eml");
		OutputStream out = new FileOutputStream(file);
		out.write(("X-Envelope-From: " + from + "\r\nX-Envelope-To: " + String.join(", ", to) + "\r\n" + body)
				.getBytes("ISO-8859-1"));
		out.close();
	}

	private static void reply(Writer out, String line) throws IOException {
		out.write(line + "\r\n");
		out.flush();
	}

	public static void main(String[] args) throws IOException {
		String user = null;
		String password = null;
		if (args.length > 2 && args[2].indexOf(':') > 0) {
			user = args[2].substring(0, args[2].indexOf(':'));
			password = args[2].substring(args[2].indexOf(':') + 1);
		}
		SmtpStandIn smtp = new SmtpStandIn(Integer.parseInt(args[0]), new File(args[1]), user, password);
		System.out.println("smtp stand-in on 127.0.0.1:" + smtp.getPort());
		smtp.run();
	}
}
