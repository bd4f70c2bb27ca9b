package com.alsara.jchat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * A Flash XMLSocket as the server sees it: XML elements, each ended by one 0 byte.
 */
final class ChatClient implements AutoCloseable {

	private final Socket socket;

	private final InputStream in;

	private final OutputStream out;

	ChatClient(int port) throws IOException {
		socket = new Socket("127.0.0.1", port);
		socket.setSoTimeout(10000);
		in = socket.getInputStream();
		out = socket.getOutputStream();
	}

	void send(String xml) throws IOException {
		out.write(xml.getBytes(StandardCharsets.UTF_8));
		out.write(0);
		out.flush();
	}

	/**
	 * The next frame, or null when the server closed the connection.
	 */
	String readFrame() throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) > 0) {
			frame.write(b);
		}
		if (b < 0 && frame.size() == 0) {
			return null;
		}
		return frame.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Reads frames until one has the given root element name.
	 */
	Element await(String name) throws Exception {
		String frame;
		while ((frame = readFrame()) != null) {
			Element root = parse(frame);
			if (root.getName().equals(name)) {
				return root;
			}
		}
		throw new IOException("closed before " + name);
	}

	/**
	 * True when the server closes the connection within the timeout.
	 */
	boolean closedByServer() throws IOException {
		try {
			while (readFrame() != null) {
				// skip what comes before the close
			}
			return true;
		} catch (SocketTimeoutException e) {
			return false;
		}
	}

	static Element parse(String xml) throws Exception {
		Document document = new SAXBuilder().build(new StringReader(xml));
		return document.getRootElement();
	}

	public void close() throws IOException {
		socket.close();
	}
}
