/*
 * Runs one line-oriented TCP session with a messenger server on its own thread: run() connects,
 * lets the subclass send its opening commands, then reads one line at a time and dispatches each
 * to a reflectively found handler on the subclass. Outgoing commands are stamped with the current
 * transaction ID and written raw, and each send moves the ID on by one. The session ends when the
 * remote side closes the stream, when the active flag is cleared or when logout is set, and
 * tearDown always runs last. All logging is handed to the shared TaskExecutor rather than written
 * on the session thread.
 */
package com.alsara.core.msn;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public abstract class AbstractServer implements Runnable {
	private static final Logger logger = Logger.getLogger(AbstractServer.class);
	private final MsnMessenger messenger;
	private String serverName;
	private ServerInfo serverInfo;
	/**
	 * Current transaction ID; markTransactionID reads it and every sendMessage call increments it,
	 * so stamp a command first and then send it.
	 */
	private int transactionID;
	protected abstract void init();
	protected abstract void destroy();
	private Socket socket;
	private boolean active = false;
	private InputStream input;
	private OutputStream output;
	private boolean logout = false;
	
	/**
	 * Cache from command name to reflective call; only getCallback touches it, and that is only
	 * called from the run loop.
	 */
	private final HashMap callbacks = new HashMap();
	
	/**
	 * Concurrent map, so other threads can store and read named values while the run loop works.
	 */
	private final ConcurrentHashMap attachments = new ConcurrentHashMap();
	
	protected AbstractServer(MsnMessenger messenger) {
		this(messenger, null, 1);
	}
	
	protected AbstractServer(MsnMessenger messenger, ServerInfo serverInfo) {
		this(messenger, serverInfo, 1);
	}
	protected AbstractServer(MsnMessenger messenger, ServerInfo serverInfo, int startID) {
		this.messenger = messenger;
		this.serverInfo = serverInfo;
		this.transactionID = startID;
	}
	
	/**
	 * The flag is raised before connecting so the run loop condition holds; init runs only after
	 * the streams exist, so a subclass may send from it.
	 */
	public void setUp() throws IOException {
		active = true;
		makeConnection();
		init();
	}
	/**
	 * The subclass's destroy runs while the socket is still open, then the socket and streams are
	 * closed; an IOException from any of these is only logged.
	 */
	public void tearDown() {
		try {
			destroy();
			if (socket != null && socket.isConnected()) {
				socket.close();
			}
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
		} catch (IOException e) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), e, 3));
		}
		TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "Session is exiting...", 3));
	}
	public void setServerName(String name) {
		this.serverName = name;
	}
	public String getServerName() {
		return this.serverName;
	}
	public void setServerInfo(ServerInfo info) {
		this.serverInfo = info;
	}
	public ServerInfo getServerInfo() {
		return this.serverInfo;
	}
	public MsnMessenger getMessenger() {
		return this.messenger;
	}
	/**
	 * Resets to 1 whatever startID was given to the constructor.
	 */
	protected void resetTransactionID() {
		this.transactionID = 1;
	}
	protected void makeConnection() throws IOException {
		TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "Connecting to server...", 3));
		socket = new Socket(serverInfo.getHost(), serverInfo.getPort());
		input = socket.getInputStream();
		output = socket.getOutputStream();
	}
	/**
	 * Stamps the ID without advancing it; the advance happens in sendMessage.
	 */
	protected void markTransactionID(MsnCommand cmd) {
		cmd.setTransactionId(transactionID);
	}
	/**
	 * The bytes are encoded twice, once for the log line and once to write; write failures are
	 * logged, not thrown, and the transaction ID still advances.
	 */
	protected void sendMessage(OutgoingCommand msg) {
		try {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "=> " + new String(msg.toBytes(), "UTF-8"), 3));
			byte[] bs = msg.toBytes();
			output.write(bs);
		} catch (UnsupportedEncodingException e) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), e, 3));
		} catch (IOException e) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), e, 3));
		}
		transactionID++;
	}
	
	/**
	 * Collects bytes up to a newline, dropping every carriage return, so "ABC 1\r\n" yields "ABC
	 * 1".
	 */
	protected String readLine() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int b;
		do {
			if ((b = input.read()) != -1) {
				if (b == '\r') // ignore
					continue;
				else if (b == '\n') // a line is ready
					break;
				else
					baos.write(b);
			} else {
				break;
			}
		} while (true);
		// End of stream gives null even when some bytes of an unfinished line were read, which the
		// run loop treats as the remote closing.
		if (b == -1)
			return null;
		String line = new String(baos.toByteArray(), "UTF-8");
		TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "<= " + line, 3));
		return line;
	}

	/**
	 * Reads exactly len bytes in chunks of at most 8192; for len 10000 the reads ask for 8192 then
	 * 1808. On end of stream it returns what was read so far.
	 */
	protected String readWithLength(int len) throws IOException {
		// A len of 0 gives an empty buffer and an empty string; a negative len makes the array
		// allocation throw.
		byte[] buffer = new byte[Math.min(len, 8192)];
		ByteArrayOutputStream baos = new ByteArrayOutputStream(buffer.length);
		int read = 0;
		while (read < len) {
			int n;
			if ((n = input.read(buffer, 0, Math.min(buffer.length, len - read))) == -1) {
				break;
			}
			baos.write(buffer, 0, n);
			read += n;
		}
		// Decoding happens once after all chunks are joined, so a multi-byte UTF-8 character split
		// across two reads still decodes intact.
		String content = new String(baos.toByteArray(), "UTF-8");
		TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), content, 3));
		return content;
	}
	
	public void run() {
		try {
			setUp();
			while (isActive() && !logout) {
				String line = readLine();
				if (line == null) {
					TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "The connection has been closed by remote", 3));
					setActive(false);
					return;
				}
				try {
					ParsedCommand parsed = ParsedCommand.parse(line);
					// Each line's command name picks the handler, which is invoked with this
					// server and the parsed command as its only argument.
					ReflectiveCall call = getCallback(parsed.getCommand());
					call.invoke(this, new Object[]{parsed});
				} catch (NoSuchMethodException e) {
					TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), e + ": method not found", 3));
					continue;
				} catch (Exception e) {
					StackTraceElement[] stack = e.getStackTrace();
					StringBuffer sb = new StringBuffer();
					for (int i=0; i<stack.length; i++) {
						sb.append(stack[i].toString() + "\r\n");
					}
					TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), e, 3));
					continue;
				}
			}
		} catch (Exception e) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), e, 3));
		} finally {
			tearDown();
		}
	}
	/**
	 * Splits "host:port" on colons, so "example:1863" gives host "example" and port 1863. Empty
	 * tokens are skipped, so ":1863" leaves no port and throws; tokens after the port are ignored,
	 * and a non-numeric port throws NumberFormatException.
	 */
	protected ServerInfo parseHostPort(String server) throws MalformedURLException {
		String host = null;
		String port = null;
		StringTokenizer st = new StringTokenizer(server, ":");
		if (st.hasMoreTokens()) {
			host = st.nextToken();
		}
		if (st.hasMoreTokens()) {
			port = st.nextToken();
		}
		if (host == null || port == null) {
			throw new MalformedURLException("Bad server:port string");
		}
		int iport = Integer.parseInt(port);
		return new ServerInfo(host, iport);
	}

	protected void setActive(boolean active) {
		this.active = active;
	}
	
	protected boolean isActive() {
		return active;
	}
	protected void setAttachment(String name, Object obj) {
		attachments.put(name, obj);
	}
	protected Object getAttachment(String name) {
		return attachments.get(name);
	}
	
	/**
	 * The handler name is "process" plus the command, so "CHG" maps to processCHG looked up on the
	 * runtime subclass; the call object is cached on first use.
	 */
	private ReflectiveCall getCallback(String command) {
		ReflectiveCall call = (ReflectiveCall)callbacks.get(command);
		if (call == null) {
			String methodName = "process" + command;
			call = new CommandMethodCall(this.getClass(), methodName);
			callbacks.put(command, call);
		}
		return call;
	}

	public boolean isLogout() {
		return logout;
	}

	public void setLogout(boolean logout) {
		this.logout = logout;
	}
}
