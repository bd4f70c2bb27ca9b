package com.alsara.core.msn;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * A protocol command: the command word, an optional transaction id and the space-separated
 * arguments, e.g. "USR 3 TWN I name@example.com". A command that carries a payload (MSG, QRY, UUX)
 * has the payload bytes written right after its line; the byte count is the last argument.
 */
public class MsnCommand {
	private final String command;
	/**
	 * -1 means the command carries no transaction id (e.g. OUT, or the commands listed in
	 * ParsedCommand).
	 */
	private int transactionId = -1;
	protected final ArrayList arguments = new ArrayList();
	private byte[] payload;

	public MsnCommand(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	public int getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(int transactionId) {
		this.transactionId = transactionId;
	}

	/**
	 * @return the argument at the index, or null past the last one.
	 */
	public String getArgument(int index) {
		return index < arguments.size() ? (String)arguments.get(index) : null;
	}

	public int getArgumentCount() {
		return arguments.size();
	}

	/**
	 * The caller adds the byte count as the last argument itself.
	 */
	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	/**
	 * The command line ended by CRLF, followed by the payload if there is one.
	 */
	public byte[] toBytes() throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer(command);
		if (transactionId >= 0) {
			sb.append(' ').append(transactionId);
		}
		for (int i = 0; i < arguments.size(); i++) {
			sb.append(' ').append(arguments.get(i));
		}
		sb.append("\r\n");
		byte[] line = sb.toString().getBytes("UTF-8");
		if (payload == null) {
			return line;
		}
		byte[] bytes = new byte[line.length + payload.length];
		System.arraycopy(line, 0, bytes, 0, line.length);
		System.arraycopy(payload, 0, bytes, line.length, payload.length);
		return bytes;
	}
}
