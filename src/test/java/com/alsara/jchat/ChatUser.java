package com.alsara.jchat;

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

	ChatUser(String initAttributes) throws Exception {
		client = new ChatClient(ServerProcess.CHAT_PORT);
		client.send("<Init " + initAttributes + "/>");
		init = client.await("Init");
		joinTime = Long.parseLong(cipher.decrypt(init.getAttributeValue("msqsid")));
	}

	ChatUser() throws Exception {
		this("g=\"default\" v=\"7.5.0-0915\" d=\"localhost\" chatmode=\"0\"");
	}

	/**
	 * Sends one request element given as name and attribute text.
	 */
	void request(String name, String attributes) throws Exception {
		sequence++;
		client.send("<" + name + " " + attributes + " msqid=\"" + cipher.encrypt(String.valueOf(joinTime + sequence))
				+ "\"/>");
	}

	Element login(String user, String password) throws Exception {
		request("Login", "userid=\"" + user + "\" passwd=\"" + password + "\" st=\"1\"");
		return client.await("Login");
	}

	public void close() throws Exception {
		client.close();
	}
}
