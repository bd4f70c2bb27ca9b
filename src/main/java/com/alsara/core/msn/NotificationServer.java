package com.alsara.core.msn;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * The notification server connection (MSNP11): signs in with VER, CVR and USR TWN and a Passport
 * ticket, follows an XFR NS redirect, synchronizes the contact list (SYN), goes online (CHG),
 * follows presence (ILN, NLN, FLN, UBX), answers challenges (CHL/QRY), adds and removes contacts
 * (ADC, REM) and opens switchboard sessions, on request (XFR SB) or on invitation (RNG).
 */
public class NotificationServer extends AbstractServer {
	private static final Logger logger = Logger.getLogger(NotificationServer.class);
	private static final String PROTOCOL = "MSNP11";
	/**
	 * The product id ChallengeResponse hashes the challenge with.
	 */
	private static final String PRODUCT_ID = "YOUR_PRODUCT_ID";
	private static final String CLIENT_ID = "0";
	private static final long RECONNECT_DELAY = 10000L;
	private static final int FORWARD_LIST = 1;
	private static final int PENDING_LIST = 16;

	/**
	 * The server every (re)connection starts from; an XFR NS redirect changes only the current one.
	 */
	private final ServerInfo dispatchServer;
	private volatile boolean autoConnect = false;
	private volatile boolean connected = false;
	private boolean redirecting = false;
	private int expectedContacts = 0;
	private int listedContacts = 0;
	/**
	 * XFR SB transaction ids and the contact each switchboard is wanted for.
	 */
	private final ConcurrentHashMap chatRequests = new ConcurrentHashMap();
	/**
	 * ADC FL transaction ids; an ILN with one of them is a contact that was already online.
	 */
	private final Set addRequests = Collections.synchronizedSet(new HashSet());

	public NotificationServer(MsnMessenger messenger, ServerInfo serverInfo) {
		super(messenger, serverInfo);
		this.dispatchServer = serverInfo;
		setServerName("NotificationServer " + serverInfo);
	}

	public void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}

	/**
	 * Each attempt starts again from the dispatch server; with auto-connect on, a dropped
	 * connection is tried again after a pause until logout.
	 */
	public void run() {
		do {
			setLogout(false);
			setServerInfo(dispatchServer);
			resetTransactionID();
			super.run();
		} while (autoConnect && !isLogout() && pause());
	}

	private boolean pause() {
		try {
			Thread.sleep(RECONNECT_DELAY);
		} catch (InterruptedException e) {
			return false;
		}
		return autoConnect && !isLogout();
	}

	protected void init() {
		connected = true;
		OutgoingCommand ver = new OutgoingCommand("VER");
		ver.addArgument(PROTOCOL);
		ver.addArgument("CVR0");
		send(ver);
	}

	protected void destroy() {
		connected = false;
		if (!redirecting) {
			getMessenger().onDisconnected();
		}
	}

	/**
	 * Sends OUT; the server then closes the connection, which ends the reading thread.
	 */
	public void logout() {
		setLogout(true);
		if (connected) {
			sendCommand(new OutgoingCommand("OUT"));
		}
	}

	public synchronized void requestChat(String passportID) {
		OutgoingCommand xfr = new OutgoingCommand("XFR");
		xfr.addArgument("SB");
		markTransactionID(xfr);
		chatRequests.put(Integer.valueOf(xfr.getTransactionId()), passportID);
		sendMessage(xfr);
	}

	public synchronized void requestAdd(String passportID) {
		OutgoingCommand adc = new OutgoingCommand("ADC");
		adc.addArgument("FL");
		adc.addArgument("N=" + passportID);
		adc.addArgument("F=" + encode(passportID));
		markTransactionID(adc);
		addRequests.add(Integer.valueOf(adc.getTransactionId()));
		sendMessage(adc);
	}

	/**
	 * The forward list is keyed by the contact GUID; the passport ID is used if none is known.
	 */
	public void requestRemove(MsnContact contact) {
		OutgoingCommand rem = new OutgoingCommand("REM");
		rem.addArgument("FL");
		rem.addArgument(contact.getUuid() != null ? contact.getUuid().toString() : contact.getPassportID());
		send(rem);
	}

	public void processVER(ParsedCommand cmd) {
		if (!PROTOCOL.equals(cmd.getArgument(0))) {
			getMessenger().onLoginFailed(0);
			return;
		}
		OutgoingCommand cvr = new OutgoingCommand("CVR");
		cvr.addArgument("0x0409 winnt 5.1 i386 MSNMSGR 7.0.0816 msmsgs");
		cvr.addArgument(getMessenger().getPassportID());
		send(cvr);
	}

	public void processCVR(ParsedCommand cmd) {
		OutgoingCommand usr = new OutgoingCommand("USR");
		usr.addArgument("TWN I");
		usr.addArgument(getMessenger().getPassportID());
		send(usr);
	}

	/**
	 * "XFR id NS host:port ..." moves the sign-in to another notification server;
	 * "XFR id SB host:port CKI auth" grants the switchboard asked for by requestChat.
	 */
	public void processXFR(ParsedCommand cmd) throws IOException {
		if ("NS".equals(cmd.getArgument(0))) {
			setServerInfo(parseHostPort(cmd.getArgument(1)));
			redirecting = true;
			try {
				tearDown();
				resetTransactionID();
				setUp();
			} finally {
				redirecting = false;
			}
		} else if ("SB".equals(cmd.getArgument(0))) {
			String callee = (String)chatRequests.remove(Integer.valueOf(cmd.getTransactionId()));
			if (callee != null) {
				startSession(new SwitchboardServer(getMessenger(), parseHostPort(cmd.getArgument(1)), cmd.getArgument(3), null, callee));
			}
		}
	}

	/**
	 * "USR id TWN S params" asks for a Passport ticket; "USR id OK passport ..." ends the sign-in,
	 * and the contact list is asked for.
	 */
	public void processUSR(ParsedCommand cmd) {
		MsnMessenger messenger = getMessenger();
		if ("OK".equals(cmd.getArgument(0))) {
			messenger.onLoginSucceed(cmd.getArgument(1));
			OutgoingCommand syn = new OutgoingCommand("SYN");
			syn.addArgument("0");
			syn.addArgument("0");
			send(syn);
		} else if ("S".equals(cmd.getArgument(1))) {
			String ticket;
			try {
				ticket = new PassportAuthenticator(messenger.getPassportID(), messenger.getPassword(), cmd.getArgument(2)).authenticate();
			} catch (MsnException e) {
				TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), e, 2));
				messenger.onLoginFailed(e.getErrorCode());
				return;
			}
			if (ticket == null) {
				messenger.onLoginFailed(0);
				return;
			}
			OutgoingCommand usr = new OutgoingCommand("USR");
			usr.addArgument("TWN S");
			usr.addArgument(ticket);
			send(usr);
		}
	}

	/**
	 * Authentication failed.
	 */
	public void process911(ParsedCommand cmd) {
		getMessenger().onLoginFailed(911);
	}

	/**
	 * The contact list is full.
	 */
	public void process210(ParsedCommand cmd) {
		getMessenger().onContactListFull();
	}

	/**
	 * "SYN id version version contacts groups": the LST lines that follow are counted, and the
	 * client goes online after the last one.
	 */
	public void processSYN(ParsedCommand cmd) {
		expectedContacts = cmd.getArgumentCount() > 2 ? Integer.parseInt(cmd.getArgument(2)) : 0;
		listedContacts = 0;
		getMessenger().setNumberOfContacts(expectedContacts);
		if (expectedContacts == 0) {
			goOnline();
		}
	}

	public void processGTC(ParsedCommand cmd) {
		// the privacy prompt setting; nothing to keep
	}

	public void processBLP(ParsedCommand cmd) {
		// the default allow/block setting; nothing to keep
	}

	/**
	 * During the list sync "PRP MFN name" carries the stored display name, kept only if none was
	 * set; the answer to our own PRP carries its id first.
	 */
	public void processPRP(ParsedCommand cmd) {
		MsnContact owner = getMessenger().getOwner();
		if ("MFN".equals(cmd.getArgument(0)) && owner.getDisplayName() == null) {
			owner.setDisplayName(decode(cmd.getArgument(1)));
		}
	}

	/**
	 * "LSG name guid".
	 */
	public void processLSG(ParsedCommand cmd) {
		ContactGroup group = new ContactGroup(UUID.fromString(cmd.getArgument(1)), decode(cmd.getArgument(0)));
		getMessenger().addGroup(group);
		getMessenger().onExistingGroup(group);
	}

	/**
	 * "LST N=passport [F=name C=guid] lists [groups]": lists is the bit mask FL 1, AL 2, BL 4,
	 * RL 8, PL 16.
	 */
	public void processLST(ParsedCommand cmd) {
		MsnMessenger messenger = getMessenger();
		MsnContact contact = null;
		String name = null;
		String uuid = null;
		int i = 0;
		for (; i < cmd.getArgumentCount(); i++) {
			String arg = cmd.getArgument(i);
			if (arg.startsWith("N=")) {
				contact = messenger.getContact(arg.substring(2));
			} else if (arg.startsWith("F=")) {
				name = decode(arg.substring(2));
			} else if (arg.startsWith("C=")) {
				uuid = arg.substring(2);
			} else {
				break;
			}
		}
		int lists = i < cmd.getArgumentCount() ? Integer.parseInt(cmd.getArgument(i)) : 0;
		String groups = cmd.getArgument(i + 1);
		if (contact != null && (lists & FORWARD_LIST) != 0) {
			contact.setDisplayName(name);
			if (uuid != null) {
				contact.setUuid(UUID.fromString(uuid));
			}
			if (groups != null) {
				contact.setGroup(UUID.fromString(groups.split(",")[0]));
			}
			messenger.addContact(contact);
		}
		if (contact != null && (lists & PENDING_LIST) != 0) {
			messenger.onContactAddedMe(contact);
		}
		if (++listedContacts == expectedContacts) {
			goOnline();
		}
	}

	/**
	 * Publishes the display name and personal message set before login, then goes online.
	 */
	private void goOnline() {
		MsnContact owner = getMessenger().getOwner();
		if (owner.getDisplayName() != null) {
			OutgoingCommand prp = new OutgoingCommand("PRP");
			prp.addArgument("MFN");
			prp.addArgument(encode(owner.getDisplayName()));
			send(prp);
		}
		if (owner.getPersonalMessage() != null) {
			try {
				byte[] data = ("<Data><PSM>" + owner.getPersonalMessage().replace("&", "&amp;").replace("<", "&lt;")
					+ "</PSM><CurrentMedia></CurrentMedia></Data>").getBytes("UTF-8");
				OutgoingCommand uux = new OutgoingCommand("UUX");
				uux.addIntArgument(data.length);
				uux.setPayload(data);
				send(uux);
			} catch (UnsupportedEncodingException e) {
				TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), e, 2));
			}
		}
		OutgoingCommand chg = new OutgoingCommand("CHG");
		chg.addArgument("NLN");
		chg.addArgument(CLIENT_ID);
		send(chg);
	}

	public void processCHG(ParsedCommand cmd) {
		// our own status, confirmed
	}

	public void processUUX(ParsedCommand cmd) {
		// our personal message, accepted
	}

	/**
	 * "ILN id status passport name clientid [msnobj]": a contact online when we went online, or,
	 * answering an ADC, a contact that was already online when added.
	 */
	public void processILN(ParsedCommand cmd) {
		MsnContact contact = updatePresence(cmd);
		if (addRequests.remove(Integer.valueOf(cmd.getTransactionId()))) {
			getMessenger().onContactAlreadyOnline(contact);
		} else {
			getMessenger().onContactOnline(contact);
		}
	}

	/**
	 * "NLN status passport name clientid [msnobj]": a contact came online or changed status or name.
	 */
	public void processNLN(ParsedCommand cmd) {
		MsnContact known = (MsnContact)getMessenger().getOnlineContacts().get(cmd.getArgument(1));
		String oldName = known != null ? known.getDisplayName() : null;
		MsnContact contact = updatePresence(cmd);
		getMessenger().onContactOnline(contact);
		if (known != null && oldName != null && !oldName.equals(contact.getDisplayName())) {
			getMessenger().onContactRenamed(contact);
		}
	}

	private MsnContact updatePresence(ParsedCommand cmd) {
		MsnContact contact = getMessenger().getContact(cmd.getArgument(1));
		contact.setStatus(cmd.getArgument(0));
		contact.setDisplayName(decode(cmd.getArgument(2)));
		if (cmd.getArgument(3) != null) {
			contact.setClientVersion(Long.parseLong(cmd.getArgument(3)));
		}
		if (cmd.getArgument(4) != null) {
			contact.setMsnObj(decode(cmd.getArgument(4)));
		}
		return contact;
	}

	/**
	 * "FLN passport".
	 */
	public void processFLN(ParsedCommand cmd) {
		getMessenger().getContact(cmd.getArgument(0)).setStatus("FLN");
		getMessenger().onContactOffline(cmd.getArgument(0));
	}

	/**
	 * "UBX passport length" and the personal message XML.
	 */
	public void processUBX(ParsedCommand cmd) throws IOException {
		String data = readWithLength(Integer.parseInt(cmd.getArgument(1)));
		int begin = data.indexOf("<PSM>");
		int end = data.indexOf("</PSM>");
		if (begin != -1 && end > begin) {
			getMessenger().getContact(cmd.getArgument(0)).setPersonalMessage(
				data.substring(begin + 5, end).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
		}
	}

	/**
	 * "CHL 0 challenge" is answered by "QRY id product length" and the response.
	 */
	public void processCHL(ParsedCommand cmd) throws UnsupportedEncodingException {
		byte[] response = ChallengeResponse.computeChallengeResponse(cmd.getArgument(0)).getBytes("UTF-8");
		OutgoingCommand qry = new OutgoingCommand("QRY");
		qry.addArgument(PRODUCT_ID);
		qry.addIntArgument(response.length);
		qry.setPayload(response);
		send(qry);
	}

	public void processQRY(ParsedCommand cmd) {
		// the challenge answer was accepted
	}

	/**
	 * "RNG session host:port CKI auth passport name": a contact invites us to a switchboard.
	 */
	public void processRNG(ParsedCommand cmd) throws IOException {
		startSession(new SwitchboardServer(getMessenger(), parseHostPort(cmd.getArgument(1)), cmd.getArgument(3), cmd.getArgument(0), null));
	}

	/**
	 * "ADC id FL N=passport F=name C=guid" confirms our add; "ADC 0 RL N=passport F=name" tells
	 * that a contact added us.
	 */
	public void processADC(ParsedCommand cmd) {
		MsnContact contact = null;
		String name = null;
		for (int i = 1; i < cmd.getArgumentCount(); i++) {
			String arg = cmd.getArgument(i);
			if (arg.startsWith("N=")) {
				contact = getMessenger().getContact(arg.substring(2));
			} else if (arg.startsWith("F=")) {
				name = decode(arg.substring(2));
			} else if (arg.startsWith("C=") && contact != null) {
				contact.setUuid(UUID.fromString(arg.substring(2)));
			}
		}
		if (contact == null) {
			return;
		}
		if (name != null) {
			contact.setDisplayName(name);
		}
		if ("FL".equals(cmd.getArgument(0))) {
			getMessenger().onContactListAdd(contact);
		} else if ("RL".equals(cmd.getArgument(0))) {
			getMessenger().onContactAddedMe(contact);
		}
	}

	/**
	 * "REM id FL guid" confirms our removal; "REM 0 RL passport" tells that a contact removed us.
	 */
	public void processREM(ParsedCommand cmd) {
		String id = cmd.getArgument(1);
		if ("FL".equals(cmd.getArgument(0))) {
			for (Iterator iter = getMessenger().getM_contacts().values().iterator(); iter.hasNext();) {
				MsnContact contact = (MsnContact)iter.next();
				if (id.equals(contact.getPassportID()) || (contact.getUuid() != null && id.equals(contact.getUuid().toString()))) {
					iter.remove();
				}
			}
		} else if ("RL".equals(cmd.getArgument(0))) {
			getMessenger().onContactRemovedMe(getMessenger().getContact(id));
		}
	}

	/**
	 * "OUT" or "OUT OTH": the server ends the session, so no reconnection is tried.
	 */
	public void processOUT(ParsedCommand cmd) {
		setLogout(true);
	}

	private void startSession(SwitchboardServer session) {
		new Thread(session, "SwitchboardServer " + session.getServerInfo()).start();
	}

	private synchronized void send(OutgoingCommand cmd) {
		markTransactionID(cmd);
		sendMessage(cmd);
	}

	private synchronized void sendCommand(OutgoingCommand cmd) {
		sendMessage(cmd);
	}

	static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	static String decode(String text) {
		try {
			return text == null ? null : URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}
}
