/*
 * Stand-in for the Passport sign-in servers (https://nexus.passport.com/rdr/pprdr.asp and the
 * DALogin server it names) that com.alsara.core.msn.PassportAuthenticator asks for a ticket.
 * A plain HTTPS endpoint on 127.0.0.1 only:
 *   GET /rdr/pprdr.asp  answers the header  PassportURLs: ...,DALogin=127.0.0.1:<port>/login2.srf,...
 *   GET /login2.srf     reads  Authorization: Passport1.4 OrgVerb=GET,...,sign-in=<user>,pwd=<password>,...
 *                       and checks them against the accounts of MsnHostStandIn: 200 with
 *                       Authentication-Info: Passport1.4 da-status=success,...,from-PP='<ticket>',...
 *                       (a fresh one-use ticket the notification server stand-in then accepts), or 401.
 * The certificate is a self-signed one for 127.0.0.1 made with the JDK keytool on first start; the
 * client JVM must trust it (-Djavax.net.ssl.trustStore=<truststore>).
 */
package msnhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class PassportStandIn {
	private final MsnHostStandIn host;
	private final HttpsServer server;

	PassportStandIn(MsnHostStandIn host, int port, File keyStore, File trustStore, char[] storePass) throws Exception {
		this.host = host;
		if (!keyStore.exists()) {
			makeCertificate(keyStore, trustStore, new String(storePass));
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, storePass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, storePass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 16);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/rdr/pprdr.asp", this::nexus);
		server.createContext("/login2.srf", this::login);
	}

	void start() {
		server.start();
	}

	void stop() {
		server.stop(0);
	}

	int getPort() {
		return server.getAddress().getPort();
	}

	private void nexus(HttpExchange ex) throws IOException {
		String me = "127.0.0.1:" + getPort();
		ex.getResponseHeaders().add("PassportURLs", "DARealm=Passport.Net,DALogin=" + me + "/login2.srf,DAReg=https://" + me
			+ "/,Properties=https://" + me + "/,Privacy=https://" + me + "/,GeneralRedir=https://" + me + "/,Help=https://" + me
			+ "/,ConfigVersion=11");
		ex.sendResponseHeaders(200, -1);
		ex.close();
	}

	private void login(HttpExchange ex) throws IOException {
		Map<String, String> fields = new HashMap<>();
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("Passport1.4 ")) {
			for (String field : auth.substring(12).split(",")) {
				int eq = field.indexOf('=');
				if (eq > 0) {
					fields.put(field.substring(0, eq).trim(), URLDecoder.decode(field.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		String ticket = host.issueTicket(fields.get("sign-in"), fields.get("pwd"));
		if (ticket == null) {
			host.log("Passport: sign-in refused for " + fields.get("sign-in"));
			ex.getResponseHeaders().add("WWW-Authenticate", "Passport1.4 da-status=failed,srealm=Passport.NET,ts=-3,prompt");
			ex.sendResponseHeaders(401, -1);
		} else {
			host.log("Passport: ticket issued for " + fields.get("sign-in"));
			ex.getResponseHeaders().add("Authentication-Info", "Passport1.4 da-status=success,tname=MSPAuth,tname=MSPProf,tname=MSPSec,from-PP='"
				+ ticket + "',ru=http://messenger.msn.com");
			ex.sendResponseHeaders(200, -1);
		}
		ex.close();
	}

	/**
	 * A self-signed certificate for 127.0.0.1/localhost in a PKCS12 key store, and its certificate
	 * alone in a trust store for the client JVM.
	 */
	private static void makeCertificate(File keyStore, File trustStore, String pass) throws Exception {
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		File cer = File.createTempFile("msnhost", ".cer");
		try {
			run(keytool, "-genkeypair", "-alias", "msnhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
				"-keystore", keyStore.getPath(), "-storepass", pass, "-keypass", pass);
			run(keytool, "-exportcert", "-alias", "msnhost", "-keystore", keyStore.getPath(), "-storepass", pass, "-file", cer.getPath());
			trustStore.delete();
			run(keytool, "-importcert", "-noprompt", "-alias", "msnhost", "-file", cer.getPath(), "-storetype", "PKCS12",
				"-keystore", trustStore.getPath(), "-storepass", pass);
		} finally {
			cer.delete();
		}
	}

	private static void run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed: " + output);
		}
	}
}
