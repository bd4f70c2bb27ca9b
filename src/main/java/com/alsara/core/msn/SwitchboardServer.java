package com.alsara.core.msn;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * One switchboard session (a chat with one or more contacts). Opened either by us, after an
 * XFR SB (USR, then CAL the contact), or by a contact's invitation, after an RNG (ANS). Relays
 * instant messages (MSG), and reports joins (IRO, JOI) and leaves (BYE); the session ends when the
 * last contact has left or on logout.
 */
public class SwitchboardServer extends AbstractServer {
	private static final Logger logger = Logger.getLogger(SwitchboardServer.class);
	private final String authString;
	/**
	 * The contact to call when we opened the session; null when we answer an invitation.
	 */
	private final String callee;
	private String id;
	private volatile boolean connected = false;
	private boolean started = false;
	private final ArrayList contacts = new ArrayList();

	/**
	 * @param sessionID the session id of an invitation (RNG), or null when we open the session.
	 * @param callee the contact to call when we open the session, or null.
	 */
	public SwitchboardServer(MsnMessenger messenger, ServerInfo serverInfo, String authString, String sessionID, String callee) {
		super(messenger, serverInfo);
		this.authString = authString;
		this.id = sessionID;
		this.callee = callee;
		setServerName("SwitchboardServer " + serverInfo);
	}

	public String getID() {
		return id;
	}

	public MsnContact[] getContacts() {
		synchronized (contacts) {
			return (MsnContact[])contacts.toArray(new MsnContact[contacts.size()]);
		}
	}

	/**
	 * Sends "MSG id A length" and the message; the server acknowledges with ACK (or NAK).
	 * Message types that have no wire form are not sent.
	 */
	public void sendInstantMessage(MsnMessage message) throws UnsupportedEncodingException {
		byte[] bytes = message.toBytes();
		if (bytes == null) {
			return;
		}
		OutgoingCommand msg = new OutgoingCommand("MSG");
		msg.addArgument("A");
		msg.addIntArgument(bytes.length);
		msg.setPayload(bytes);
		send(msg);
	}

	protected void init() {
		connected = true;
		String passportID = getMessenger().getPassportID();
		if (callee != null) {
			OutgoingCommand usr = new OutgoingCommand("USR");
			usr.addArgument(passportID);
			usr.addArgument(authString);
			send(usr);
		} else {
			OutgoingCommand ans = new OutgoingCommand("ANS");
			ans.addArgument(passportID);
			ans.addArgument(authString);
			ans.addArgument(id);
			send(ans);
			started();
		}
	}

	/**
	 * Says OUT if the connection is still up, and reports the end of a started session.
	 */
	protected void destroy() {
		if (connected && isActive()) {
			synchronized (this) {
				sendMessage(new OutgoingCommand("OUT"));
			}
		}
		connected = false;
		if (started) {
			getMessenger().onSessionStopped(this);
		}
	}

	/**
	 * "USR id OK passport name": we may call the contact.
	 */
	public void processUSR(ParsedCommand cmd) {
		if ("OK".equals(cmd.getArgument(0))) {
			OutgoingCommand cal = new OutgoingCommand("CAL");
			cal.addArgument(callee);
			send(cal);
		}
	}

	/**
	 * "CAL id RINGING session".
	 */
	public void processCAL(ParsedCommand cmd) {
		if ("RINGING".equals(cmd.getArgument(0))) {
			id = cmd.getArgument(1);
			started();
		}
	}

	/**
	 * The called contact is offline: the chat cannot be had, so its queued messages are dropped.
	 */
	public void process217(ParsedCommand cmd) {
		getMessenger().onContactLeftSession(this, callee);
		setLogout(true);
	}

	/**
	 * "IRO id index total passport name [clientid]": a contact already in the session we answered.
	 */
	public void processIRO(ParsedCommand cmd) {
		joined(cmd.getArgument(2), cmd.getArgument(3));
	}

	public void processANS(ParsedCommand cmd) {
		// "ANS id OK": every contact already in the session has been listed
	}

	/**
	 * "JOI passport name [clientid]".
	 */
	public void processJOI(ParsedCommand cmd) {
		joined(cmd.getArgument(0), cmd.getArgument(1));
	}

	/**
	 * "BYE passport [1]"; after the last contact we leave too.
	 */
	public void processBYE(ParsedCommand cmd) {
		String passportID = cmd.getArgument(0);
		boolean empty;
		synchronized (contacts) {
			for (Iterator iter = contacts.iterator(); iter.hasNext();) {
				if (((MsnContact)iter.next()).getPassportID().equals(passportID)) {
					iter.remove();
				}
			}
			empty = contacts.isEmpty();
		}
		getMessenger().onContactLeftSession(this, passportID);
		if (empty) {
			setLogout(true);
		}
	}

	/**
	 * "MSG passport name length" and the message: plain text, typing notice or nudge.
	 */
	public void processMSG(ParsedCommand cmd) throws IOException {
		String payload = readWithLength(Integer.parseInt(cmd.getArgument(2)));
		MsnContact contact = getMessenger().getContact(cmd.getArgument(0));
		MsnMessage message = new MsnMessage();
		message.parseMessage(payload);
		switch (message.getType()) {
			case 0:
				getMessenger().onInstantMessage(this, contact, message);
				break;
			case 1:
				getMessenger().onContactTyping(this, contact, message.getHeader("TypingUser"));
				break;
			case 6:
				getMessenger().onContactNudge(contact);
				break;
			default:
				break;
		}
	}

	public void processACK(ParsedCommand cmd) {
		// the message was delivered
	}

	public void processNAK(ParsedCommand cmd) {
		TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "Message " + cmd.getTransactionId() + " was not delivered", 2));
	}

	private void joined(String passportID, String name) {
		MsnContact contact = getMessenger().getContact(passportID);
		if (contact.getDisplayName() == null) {
			contact.setDisplayName(NotificationServer.decode(name));
		}
		synchronized (contacts) {
			contacts.add(contact);
		}
		getMessenger().onContactJoinedSession(this, contact);
	}

	private void started() {
		started = true;
		getMessenger().onSessionStarted(this);
	}

	private synchronized void send(OutgoingCommand cmd) {
		markTransactionID(cmd);
		sendMessage(cmd);
	}
}
