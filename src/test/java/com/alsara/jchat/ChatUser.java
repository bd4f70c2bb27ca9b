package com.alsara.jchat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import org.jdom.Element;

import unnamed.KeyCipher;

/**
 * A chat client past Init: it numbers its requests with the msqid the server checks, built from
 * the msqsid of the Init reply with the group's cipher.
 */
final class ChatUser implements AutoCloseable {

	final ChatClient client;

	final Element init;

	private final KeyCipher cipher = new KeyCipher();

	private final long joinTime;

	private long sequence;

	ChatUser(int port, String initAttributes) throws Exception {
		client = new ChatClient(port);
		client.send("<Init " + initAttributes + "/>");
		init = client.await("Init");
		joinTime = Long.parseLong(cipher.decrypt(init.getAttributeValue("msqsid")));
	}

	ChatUser(String initAttributes) throws Exception {
		this(ServerProcess.CHAT_PORT, initAttributes);
	}

	ChatUser() throws Exception {
		this(ServerProcess.CHAT_PORT, 0);
	}

	/** Init to the default group in the given chat mode (0 chat, 1 and 4 admin console). */
	ChatUser(int port, int chatMode) throws Exception {
		this(port, "g=\"default\" v=\"7.5.0-0915\" d=\"localhost\" chatmode=\"" + chatMode + "\"");
	}

	/** The msqid of the next request. */
	String nextId() throws Exception {
		sequence++;
		return cipher.encrypt(String.valueOf(joinTime + sequence));
	}

	/**
	 * Sends one request element given as name and attribute text.
	 */
	void request(String name, String attributes) throws Exception {
		client.send("<" + name + " " + attributes + " msqid=\"" + nextId() + "\"/>");
	}

	/** Sends one request element with child elements. */
	void send(String name, String attributes, String children) throws Exception {
		client.send("<" + name + " " + attributes + " msqid=\"" + nextId() + "\">" + children + "</" + name + ">");
	}

	/** Sends as send does and awaits the reply of the same name. */
	Element ask(String name, String attributes, String children) throws Exception {
		send(name, attributes, children);
		return client.await(name);
	}

	Element login(String user, String password) throws Exception {
		request("Login", "userid=\"" + user + "\" passwd=\"" + password + "\" st=\"1\"");
		return client.await("Login");
	}

	/** Registers a new user with password "pw" and returns its name. */
	String register() throws Exception {
		String name = "u" + UUID.randomUUID().toString().substring(0, 8);
		request("RGST", "un=\"" + name + "\" pwd=\"pw\" email=\"" + name + "@example.org\"");
		assertEquals("0", client.await("RGST").getAttributeValue("r"));
		return name;
	}

	public void close() throws Exception {
		client.close();
	}
}
