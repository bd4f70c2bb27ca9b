/*
 * Stand-in for the MSN Messenger service that com.alsara.core.msn (MsnMessenger, NotificationServer,
 * SwitchboardServer) talks to: the notification server messenger.hotmail.com:1863 and the
 * switchboard servers it hands out, plus (PassportStandIn) the Passport sign-in.
 * Listens on 127.0.0.1 only; one TCP port serves both roles (a connection opening with VER is a
 * notification server connection, one opening with USR or ANS a switchboard connection).
 * It speaks the MSNP11 subset the client sends and parses, with real state and no canned answers:
 *   notification: VER CVR USR(TWN I / TWN S ticket) CHL/QRY SYN(GTC BLP PRP LSG LST) CHG ILN NLN FLN
 *                 PRP UUX/UBX ADC REM XFR SB RNG PNG/QNG OUT, errors 911 205 215 216 217
 *   switchboard:  USR CAL(RINGING) ANS IRO JOI MSG(relayed) ACK NAK BYE OUT
 * It keeps the accounts and contact lists it is given (command line or addAccount/addContact) and
 * those the clients change (ADC/REM, names, status), and relays what it receives between the
 * signed-in clients. The challenge answer (QRY) is accepted as given.
 *
 * Start: java -cp <classes> msnhost.MsnHostStandIn [--port 1863] [--passport-port 8443]
 *          [--keystore msnhost-keystore.p12] [--truststore msnhost-truststore.p12] [--storepass msnhost]
 *          --account a@example.com:secret[:nick] ... --contact a@example.com:b@example.com[:group] ...
 * Client JVM: -Dmsn.server=127.0.0.1:<port> -Dmsn.nexus=https://127.0.0.1:<passport-port>/rdr/pprdr.asp
 *             -Djavax.net.ssl.trustStore=msnhost-truststore.p12 -Djavax.net.ssl.trustStorePassword=msnhost
 */
package msnhost;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class MsnHostStandIn {
	private static final int FL = 1, AL = 2, BL = 4, RL = 8;
	private static final SecureRandom RANDOM = new SecureRandom();

	/** One contact-list entry of an account: list bit mask, contact GUID, group GUID. */
	private static final class Entry {
		int lists;
		final UUID id = UUID.randomUUID();
		UUID group;
	}

	private static final class Account {
		final String email;
		final String password;
		String nick;
		String psm = "";
		String status = "FLN";
		String clientId = "0";
		String msnObj;
		int listVersion = 1;
		final Map<String, Entry> entries = new LinkedHashMap<>();
		final Map<String, UUID> groups = new LinkedHashMap<>();
		Conn ns;
		/** Set by the first CHG of a sign-in, after the ILN list was sent. */
		boolean present;

		Account(String email, String password, String nick) {
			this.email = email;
			this.password = password;
			this.nick = nick;
		}

		boolean visible() {
			return ns != null && present && !"FLN".equals(status) && !"HDN".equals(status);
		}

		String presence() {
			return status + " " + email + " " + nick + " " + clientId + (msnObj != null ? " " + msnObj : "");
		}
	}

	/** A switchboard admission: who may come in with the cookie, and to which session (null: a new one). */
	private record Grant(String email, Session session) {}

	private static final class Session {
		final String id;
		final List<Conn> members = new ArrayList<>();

		Session(String id) {
			this.id = id;
		}
	}

	private final class Conn {
		final Socket socket;
		final InputStream in;
		final OutputStream out;
		String kind;
		String claimed;
		Account account;
		Session session;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.in = new BufferedInputStream(socket.getInputStream());
			this.out = socket.getOutputStream();
		}

		String readLine() throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1 && b != '\n') {
				if (b != '\r') {
					line.write(b);
				}
			}
			return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
		}

		byte[] readBytes(String count) throws IOException {
			byte[] data = in.readNBytes(Integer.parseInt(count));
			if (data.length < Integer.parseInt(count)) {
				throw new IOException("stream ended inside a payload");
			}
			return data;
		}

		void write(String line) {
			write(line, null);
		}

		synchronized void write(String line, byte[] payload) {
			try {
				log(socket.getPort() + " => " + line);
				out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
				if (payload != null) {
					out.write(payload);
				}
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private final ServerSocket listener;
	private final PassportStandIn passport;
	private final Map<String, Account> accounts = new ConcurrentHashMap<>();
	private final Map<String, String> tickets = new ConcurrentHashMap<>();
	private final Map<String, Grant> grants = new ConcurrentHashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private volatile boolean quiet;

	/**
	 * Binds both ports on 127.0.0.1 (0 picks a free port). The key store is made with keytool if it
	 * does not exist, together with a trust store holding its certificate.
	 */
	public MsnHostStandIn(int port, int passportPort, File keyStore, File trustStore, String storePass) throws Exception {
		this.listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.passport = new PassportStandIn(this, passportPort, keyStore, trustStore, storePass.toCharArray());
	}

	public void setQuiet(boolean quiet) {
		this.quiet = quiet;
	}

	public synchronized void addAccount(String email, String password, String nick) {
		// names travel URL-encoded, as the clients send them
		String name = URLEncoder.encode(nick != null ? nick : email, StandardCharsets.UTF_8).replace("+", "%20");
		accounts.put(email, new Account(email, password, name));
	}

	/**
	 * Puts contact on the forward and allow lists of owner (in the group, if named), and owner on
	 * the reverse list of contact. Both accounts must exist.
	 */
	public synchronized void addContact(String owner, String contact, String group) {
		Account a = accounts.get(owner);
		Account b = accounts.get(contact);
		if (a == null || b == null) {
			throw new IllegalArgumentException("unknown account: " + (a == null ? owner : contact));
		}
		Entry e = a.entries.computeIfAbsent(contact, k -> new Entry());
		e.lists |= FL | AL;
		if (group != null) {
			e.group = a.groups.computeIfAbsent(group, k -> UUID.randomUUID());
		}
		b.entries.computeIfAbsent(owner, k -> new Entry()).lists |= RL;
	}

	public void start() {
		passport.start();
		Thread accept = new Thread(() -> {
			while (!listener.isClosed()) {
				try {
					Conn c = new Conn(listener.accept());
					new Thread(() -> serve(c), "msnhost " + c.socket.getPort()).start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "msnhost accept");
		accept.setDaemon(true);
		accept.start();
		log("MSN host stand-in on 127.0.0.1:" + getPort() + ", Passport on " + getNexusUrl());
	}

	public void stop() throws IOException {
		listener.close();
		passport.stop();
		synchronized (this) {
			for (Account a : accounts.values()) {
				if (a.ns != null) {
					a.ns.close();
				}
			}
			for (Session s : sessions.values()) {
				s.members.forEach(Conn::close);
			}
		}
	}

	public int getPort() {
		return listener.getLocalPort();
	}

	public int getPassportPort() {
		return passport.getPort();
	}

	/** The value for the client's msn.nexus setting. */
	public String getNexusUrl() {
		return "https://127.0.0.1:" + getPassportPort() + "/rdr/pprdr.asp";
	}

	/** Called by the Passport stand-in: a fresh one-use ticket, or null for a wrong account or password. */
	String issueTicket(String email, String password) {
		Account a = email == null ? null : accounts.get(email);
		if (a == null || !a.password.equals(password)) {
			return null;
		}
		String ticket = "t=" + token(24) + "&p=" + token(12);
		tickets.put(ticket, email);
		return ticket;
	}

	void log(String text) {
		if (!quiet) {
			System.out.println("[msnhost] " + text);
		}
	}

	private void serve(Conn c) {
		try {
			String line;
			while ((line = c.readLine()) != null) {
				log(c.socket.getPort() + " <= " + line);
				String[] a = line.split(" ");
				if (a.length < 2 && !a[0].equals("OUT") && !a[0].equals("PNG")) {
					continue;
				}
				if (c.kind == null) {
					c.kind = a[0].equals("VER") ? "NS" : "SB";
				}
				if (!("NS".equals(c.kind) ? notification(c, a) : switchboard(c, a))) {
					break;
				}
			}
		} catch (IOException | RuntimeException e) {
			log(c.socket.getPort() + " " + e);
		} finally {
			c.close();
			closed(c);
		}
	}

	/** @return false to close the connection. */
	private boolean notification(Conn c, String[] a) throws IOException {
		String trid = a.length > 1 ? a[1] : "0";
		switch (a[0]) {
			case "VER":
				if (Arrays.asList(a).contains("MSNP11")) {
					c.write("VER " + trid + " MSNP11 CVR0");
					return true;
				}
				c.write("VER " + trid + " 0");
				return false;
			case "CVR":
				c.write("CVR " + trid + " 7.0.0816 7.0.0816 7.0.0425 http://127.0.0.1/ http://127.0.0.1/");
				return true;
			case "USR":
				if (a.length > 4 && a[3].equals("I")) {
					c.claimed = a[4];
					c.write("USR " + trid + " TWN S lc=1033,id=507,tw=40,fs=1,ru=http%3A%2F%2Fmessenger%2Emsn%2Ecom,ct="
						+ System.currentTimeMillis() / 1000 + ",kpp=1,kv=5,ver=2.1.0173.1,tpf=" + token(16));
					return true;
				}
				if (a.length > 4 && a[3].equals("S")) {
					String email = tickets.remove(a[4]);
					if (email == null || !email.equals(c.claimed)) {
						c.write("911 " + trid);
						return false;
					}
					signIn(c, trid, accounts.get(email));
					return true;
				}
				c.write("911 " + trid);
				return false;
			case "PNG":
				c.write("QNG 50");
				return true;
			case "OUT":
				return false;
			default:
				break;
		}
		if (c.account == null) {
			c.write("911 " + trid);
			return false;
		}
		Account me = c.account;
		switch (a[0]) {
			case "QRY":
				c.readBytes(a[3]);
				c.write("QRY " + trid);
				break;
			case "SYN":
				sendLists(c, trid, me);
				break;
			case "PRP":
				synchronized (this) {
					if (a.length > 3 && a[2].equals("MFN")) {
						me.nick = a[3];
						announce(me);
					}
				}
				c.write(String.join(" ", a));
				break;
			case "UUX":
				byte[] data = c.readBytes(a[2]);
				synchronized (this) {
					me.psm = new String(data, StandardCharsets.UTF_8);
					for (Account w : watchers(me)) {
						w.ns.write("UBX " + me.email + " " + data.length, data);
					}
				}
				c.write("UUX " + trid + " 0");
				break;
			case "CHG":
				changeStatus(c, a, me);
				break;
			case "ADC":
				addToList(c, a, me);
				break;
			case "REM":
				removeFromList(c, a, me);
				break;
			case "XFR":
				if (a.length > 2 && a[2].equals("SB")) {
					String cookie = token(16);
					grants.put(cookie, new Grant(me.email, null));
					c.write("XFR " + trid + " SB 127.0.0.1:" + getPort() + " CKI " + cookie);
				} else {
					c.write("201 " + trid);
				}
				break;
			default:
				c.write("200 " + trid);
				break;
		}
		return true;
	}

	private synchronized void signIn(Conn c, String trid, Account account) {
		if (account.ns != null) {
			account.ns.write("OUT OTH");
			account.ns.close();
			account.ns = null;
		}
		account.ns = c;
		account.present = false;
		account.status = "FLN";
		c.account = account;
		c.write("USR " + trid + " OK " + account.email + " 1 0");
		c.write("CHL 0 " + digits(20));
	}

	private synchronized void sendLists(Conn c, String trid, Account me) {
		c.write("SYN " + trid + " " + me.listVersion + " " + me.listVersion + " " + me.entries.size() + " " + me.groups.size());
		c.write("GTC A");
		c.write("BLP AL");
		c.write("PRP MFN " + me.nick);
		for (Map.Entry<String, UUID> g : me.groups.entrySet()) {
			c.write("LSG " + g.getKey() + " " + g.getValue());
		}
		for (Map.Entry<String, Entry> e : me.entries.entrySet()) {
			Entry entry = e.getValue();
			if ((entry.lists & FL) != 0) {
				Account contact = accounts.get(e.getKey());
				c.write("LST N=" + e.getKey() + " F=" + (contact != null ? contact.nick : e.getKey()) + " C=" + entry.id + " "
					+ entry.lists + (entry.group != null ? " " + entry.group : ""));
			} else {
				c.write("LST N=" + e.getKey() + " " + entry.lists);
			}
		}
	}

	/** "CHG id status clientid [msnobj]": the first one of a sign-in also lists the online contacts (ILN). */
	private synchronized void changeStatus(Conn c, String[] a, Account me) {
		String trid = a[1];
		me.status = a[2];
		me.clientId = a.length > 3 ? a[3] : "0";
		me.msnObj = a.length > 4 ? a[4] : null;
		c.write(String.join(" ", a));
		if (!me.present) {
			me.present = true;
			for (Map.Entry<String, Entry> e : me.entries.entrySet()) {
				Account contact = accounts.get(e.getKey());
				if ((e.getValue().lists & FL) != 0 && contact != null && contact.visible()) {
					c.write("ILN " + trid + " " + contact.presence());
				}
			}
		}
		announce(me);
	}

	/** Tells everyone who has the account on the forward list its presence. */
	private void announce(Account me) {
		if (!me.present) {
			return;
		}
		for (Account w : watchers(me)) {
			w.ns.write(me.visible() ? "NLN " + me.presence() : "FLN " + me.email);
		}
	}

	/** The signed-in, present accounts that have the account on their forward list and are not blocked by it. */
	private List<Account> watchers(Account me) {
		List<Account> list = new ArrayList<>();
		for (Account w : accounts.values()) {
			Entry e = w.entries.get(me.email);
			Entry back = me.entries.get(w.email);
			if (w != me && w.ns != null && w.present && e != null && (e.lists & FL) != 0 && (back == null || (back.lists & BL) == 0)) {
				list.add(w);
			}
		}
		return list;
	}

	/** "ADC id FL N=passport F=name [groupguid]" or "ADC id AL|BL N=passport". */
	private synchronized void addToList(Conn c, String[] a, Account me) {
		String trid = a[1];
		String list = a.length > 2 ? a[2] : "";
		String email = a.length > 3 && a[3].startsWith("N=") ? a[3].substring(2) : null;
		int bit = list.equals("FL") ? FL : list.equals("AL") ? AL : list.equals("BL") ? BL : 0;
		Account contact = email == null ? null : accounts.get(email);
		if (bit == 0 || contact == null) {
			c.write("205 " + trid);
			return;
		}
		Entry entry = me.entries.computeIfAbsent(email, k -> new Entry());
		if ((entry.lists & bit) != 0) {
			c.write("215 " + trid);
			return;
		}
		entry.lists |= bit;
		me.listVersion++;
		if (bit != FL) {
			c.write("ADC " + trid + " " + list + " N=" + email);
			return;
		}
		entry.lists |= AL;
		c.write("ADC " + trid + " FL N=" + email + " F=" + contact.nick + " C=" + entry.id);
		Entry back = contact.entries.computeIfAbsent(me.email, k -> new Entry());
		if ((back.lists & RL) == 0) {
			back.lists |= RL;
			contact.listVersion++;
			if (contact.ns != null) {
				contact.ns.write("ADC 0 RL N=" + me.email + " F=" + me.nick);
			}
		}
		if (contact.visible() && (back.lists & BL) == 0) {
			c.write("ILN " + trid + " " + contact.presence());
		}
	}

	/** "REM id FL guid|passport" or "REM id AL|BL passport". */
	private synchronized void removeFromList(Conn c, String[] a, Account me) {
		String trid = a[1];
		String list = a.length > 2 ? a[2] : "";
		String id = a.length > 3 ? a[3] : "";
		int bit = list.equals("FL") ? FL : list.equals("AL") ? AL : list.equals("BL") ? BL : 0;
		String email = null;
		for (Map.Entry<String, Entry> e : me.entries.entrySet()) {
			if (e.getKey().equals(id) || e.getValue().id.toString().equals(id)) {
				email = e.getKey();
			}
		}
		Entry entry = email == null ? null : me.entries.get(email);
		if (bit == 0 || entry == null || (entry.lists & bit) == 0) {
			c.write("216 " + trid);
			return;
		}
		entry.lists &= ~bit;
		if (entry.lists == 0) {
			me.entries.remove(email);
		}
		me.listVersion++;
		c.write("REM " + trid + " " + list + " " + id);
		Account contact = accounts.get(email);
		Entry back = contact == null ? null : contact.entries.get(me.email);
		if (bit == FL && back != null && (back.lists & RL) != 0) {
			back.lists &= ~RL;
			if (back.lists == 0) {
				contact.entries.remove(me.email);
			}
			contact.listVersion++;
			if (contact.ns != null) {
				contact.ns.write("REM 0 RL " + me.email);
			}
		}
	}

	/** @return false to close the connection. */
	private boolean switchboard(Conn c, String[] a) throws IOException {
		String trid = a.length > 1 ? a[1] : "0";
		switch (a[0]) {
			case "USR": {
				Grant g = a.length > 3 ? grants.remove(a[3]) : null;
				if (g == null || g.session() != null || !g.email().equals(a[2]) || c.session != null) {
					c.write("911 " + trid);
					return false;
				}
				synchronized (this) {
					Session s = new Session(digits(9));
					sessions.put(s.id, s);
					c.account = accounts.get(g.email());
					c.session = s;
					s.members.add(c);
					c.write("USR " + trid + " OK " + c.account.email + " " + c.account.nick);
				}
				return true;
			}
			case "ANS": {
				Grant g = a.length > 4 ? grants.remove(a[3]) : null;
				synchronized (this) {
					if (g == null || g.session() == null || !g.email().equals(a[2]) || !g.session().id.equals(a[4])
						|| sessions.get(a[4]) != g.session() || c.session != null) {
						c.write("911 " + trid);
						return false;
					}
					Session s = g.session();
					c.account = accounts.get(g.email());
					c.session = s;
					int i = 0;
					for (Conn m : s.members) {
						c.write("IRO " + trid + " " + ++i + " " + s.members.size() + " " + m.account.email + " " + m.account.nick + " "
							+ m.account.clientId);
					}
					c.write("ANS " + trid + " OK");
					for (Conn m : s.members) {
						m.write("JOI " + c.account.email + " " + c.account.nick + " " + c.account.clientId);
					}
					s.members.add(c);
				}
				return true;
			}
			case "OUT":
				return false;
			default:
				break;
		}
		if (c.session == null) {
			c.write("911 " + trid);
			return false;
		}
		switch (a[0]) {
			case "CAL":
				synchronized (this) {
					Account callee = a.length > 2 ? accounts.get(a[2]) : null;
					Entry block = callee == null ? null : callee.entries.get(c.account.email);
					if (callee == null) {
						c.write("208 " + trid);
					} else if (!callee.visible() || (block != null && (block.lists & BL) != 0)) {
						c.write("217 " + trid);
					} else if (c.session.members.stream().anyMatch(m -> m.account == callee)) {
						c.write("215 " + trid);
					} else {
						String cookie = token(16);
						grants.put(cookie, new Grant(callee.email, c.session));
						callee.ns.write("RNG " + c.session.id + " 127.0.0.1:" + getPort() + " CKI " + cookie + " " + c.account.email
							+ " " + c.account.nick);
						c.write("CAL " + trid + " RINGING " + c.session.id);
					}
				}
				break;
			case "MSG": {
				String ack = a.length > 2 ? a[2] : "N";
				byte[] payload = c.readBytes(a.length > 3 ? a[3] : "0");
				List<Conn> others;
				synchronized (this) {
					others = new ArrayList<>(c.session.members);
					others.remove(c);
				}
				for (Conn m : others) {
					m.write("MSG " + c.account.email + " " + c.account.nick + " " + payload.length, payload);
				}
				if (others.isEmpty() && (ack.equals("A") || ack.equals("N"))) {
					c.write("NAK " + trid);
				} else if (!others.isEmpty() && (ack.equals("A") || ack.equals("D"))) {
					c.write("ACK " + trid);
				}
				break;
			}
			default:
				c.write("200 " + trid);
				break;
		}
		return true;
	}

	/** A closed notification connection takes the account offline; a closed switchboard one leaves its session. */
	private synchronized void closed(Conn c) {
		if ("NS".equals(c.kind) && c.account != null && c.account.ns == c) {
			Account me = c.account;
			me.ns = null;
			me.status = "FLN";
			announce(me);
			me.present = false;
		} else if (c.session != null && c.session.members.remove(c)) {
			for (Conn m : c.session.members) {
				m.write("BYE " + c.account.email);
			}
			if (c.session.members.isEmpty()) {
				sessions.remove(c.session.id);
			}
		}
	}

	private static String token(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private static String digits(int count) {
		StringBuilder sb = new StringBuilder();
		sb.append(1 + RANDOM.nextInt(9));
		while (sb.length() < count) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}

	public static void main(String[] args) throws Exception {
		int port = 1863;
		int passportPort = 8443;
		String keyStore = "msnhost-keystore.p12";
		String trustStore = "msnhost-truststore.p12";
		String storePass = "msnhost";
		List<String[]> accountArgs = new ArrayList<>();
		List<String[]> contactArgs = new ArrayList<>();
		boolean quiet = false;
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
				case "--port" -> port = Integer.parseInt(args[++i]);
				case "--passport-port" -> passportPort = Integer.parseInt(args[++i]);
				case "--keystore" -> keyStore = args[++i];
				case "--truststore" -> trustStore = args[++i];
				case "--storepass" -> storePass = args[++i];
				case "--account" -> accountArgs.add(args[++i].split(":", 3));
				case "--contact" -> contactArgs.add(args[++i].split(":", 3));
				case "--quiet" -> quiet = true;
				default -> throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		MsnHostStandIn host = new MsnHostStandIn(port, passportPort, new File(keyStore), new File(trustStore), storePass);
		host.setQuiet(quiet);
		for (String[] a : accountArgs) {
			host.addAccount(a[0], a.length > 1 ? a[1] : "", a.length > 2 ? a[2] : null);
		}
		for (String[] c : contactArgs) {
			host.addContact(c[0], c[1], c.length > 2 ? c[2] : null);
		}
		host.start();
		System.out.println("[msnhost] trust store for clients: " + new File(trustStore).getAbsolutePath());
	}
}
