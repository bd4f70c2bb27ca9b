/*
 * Account facade that is also the listener for its own NotificationServer: server events arrive
 * here, update the contact, online and session tables, then fan out to every registered observer
 * in order. login starts the notification server on a new thread; chats open through switchboard
 * sessions that report back via onSessionStarted, onContactJoinedSession and the matching stop and
 * leave events. Messages to an online contact with no session are queued in a PendingMessageQueue,
 * which is itself registered as an observer so it sees the session events. The account must be set
 * before login and before any owner method, because the owner contact is created only then.
 */
package com.alsara.core.msn;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class MsnMessenger implements MsnListener {
	private final NotificationServer notificationServer;
	private String passportID;
	private String password;
	private MsnContact owner;
	private final ReentrantLock accountLock = new ReentrantLock();
	private Thread loginThread = null;
	private final HashMap groups = new HashMap();
	private final HashMap contacts = new HashMap();
	/**
	 * Passport ID to contact for contacts seen online; every read and write here locks on this
	 * map.
	 */
	private final HashMap onlineContacts = new HashMap();
	/**
	 * Copied on every change, so an observer added or removed during a callback takes effect from
	 * the next event.
	 */
	private final List observers = new CopyOnWriteArrayList();
	/**
	 * Switchboard sessions by session ID, used by logout to flag each one.
	 */
	private final ConcurrentHashMap sessions = new ConcurrentHashMap();
	/**
	 * Passport ID to the session that contact has joined, filled on join and cleared on leave or
	 * session stop.
	 */
	private final ConcurrentHashMap sessionsByContact = new ConcurrentHashMap();
	private final PendingMessageQueue chatQueue = new PendingMessageQueue();
	/**
	 * Stored count set from outside; this class never derives it from the contacts map.
	 */
	private int numberOfContacts = 0;
	
	public MsnMessenger() {
		// The server host comes from the msn.server system property, with a built-in default.
		this.notificationServer = new NotificationServer(this, new ServerInfo(System.getProperty("msn.server", "messenger.hotmail.com")));
		this.addObserver(chatQueue);
	}
	
	public MsnMessenger(String passportID, String password) {
		this.notificationServer = new NotificationServer(this, new ServerInfo(System.getProperty("msn.server", "messenger.hotmail.com")));
		doSetAccount(passportID, password);
		this.addObserver(chatQueue);
	}
	
	public void setAccount(String passportID, String password) {
		doSetAccount(passportID, password);
	}
	
	public String getPassportID() {
		return this.passportID;
	}
	
	public String getPassword() {
		return this.password;
	}
	
	public void setAutoReconnect(boolean reconnect) {
		notificationServer.setAutoConnect(reconnect);
	}
	
	/**
	 * The lock keeps concurrent calls from starting two login threads; a new thread is made only
	 * when there is none or the last one has ended, and the same thread object is returned either
	 * way.
	 */
	public Thread login() {
		try {
			accountLock.lock();
			if (loginThread == null || !loginThread.isAlive()) {
				loginThread = new Thread(notificationServer);
				// Without an "@" in the passport ID the thread is created but never started.
				if (passportID.indexOf("@") != -1) {  // must be a valid passport id
					loginThread.setName(notificationServer.getServerName());
					loginThread.start();
				}
			}
		} catch (Exception e) {
			// ignore
		} finally {
			accountLock.unlock();
		}
		return loginThread;
	}
	
	/**
	 * Turns auto-reconnect off before logging out the notification server, then flags every open
	 * switchboard session to stop its read loop.
	 */
	public void logout() {
		setAutoReconnect(false);
		notificationServer.logout();
		Iterator iter = sessions.keySet().iterator();
		while (iter.hasNext()) {
			SwitchboardServer session = (SwitchboardServer)sessions.get(iter.next());
			session.setLogout(true);
		}
	}
	
	public MsnContact getOwner() {
		return this.owner;
	}
	/**
	 * The owner exists only after setAccount or the two-argument constructor, so these owner
	 * methods need an account first.
	 */
	public void setDisplayName(String displayName) {
		this.getOwner().setDisplayName(displayName);
	}
	public String getDisplayName() {
		return this.getOwner().getDisplayName();
	}
	
	
	public void setPersonalMessage(String message) {
		this.getOwner().setPersonalMessage(message);
	}
	/**
	 * The file must exist when called; only its path is stored.
	 */
	public void setDisplayPicture(String filePath) throws FileNotFoundException {
		File file = new File(filePath);
		if (!file.exists()) {
			throw new FileNotFoundException(filePath);
		}
		this.getOwner().setDisplayPicture(filePath);
	}
	public String getDisplayPicture() {
		return this.getOwner().getDisplayPicture();
	}

	public void addGroup(ContactGroup group) {
		groups.put(group.getId(), group);
	}
	public void addContact(MsnContact contact) {
		contacts.put(contact.getPassportID(), contact);
	}
	/**
	 * An unknown passport ID gets a new contact object that is not added to the map, so later
	 * lookups create another.
	 */
	public MsnContact getContact(String passportID) {
		MsnContact c = (MsnContact)contacts.get(passportID);
		if (c == null) {
			c = new MsnContact(passportID);
		}
		return c;
	}
	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap getOnlineContacts() {
		return onlineContacts;
	}
	public void addObserver(MsnListener observer) {
		this.observers.add(observer);
	}
	public void removeObserver(MsnListener observer) {
		this.observers.remove(observer);
	}
	private boolean isOnline(String passportID) {
		synchronized (onlineContacts) {
			return onlineContacts.containsKey(passportID);
		}
	}
	/**
	 * Each message goes straight out through the contact's open session. If there is none but the
	 * contact is online, a chat is requested only for the first queued message and the message
	 * waits in the queue. For an offline contact the message is neither sent nor queued.
	 */
	public void sendInstantMessage(String toPassportID, List messages) throws UnsupportedEncodingException {
		Iterator iter;
		if (messages != null) {
			for (iter = messages.iterator(); iter.hasNext(); ) {
				String message = (String)iter.next();
				// we may have an active session
				SwitchboardServer session = (SwitchboardServer)sessionsByContact.get(toPassportID);
				if (session != null) {
					session.sendInstantMessage(new MsnMessage(message));
				}
				// the contact is online, but we don't have a session
				else if (isOnline(toPassportID)) {
					// no chat has been requested for this contact yet
					if (!chatQueue.hasPending(toPassportID)) {
						notificationServer.requestChat(toPassportID);
					}
					chatQueue.addPending(toPassportID, message);
				}
			}
		}
		
	}
	public void requestAddContact(String passportID) {
		notificationServer.requestAdd(passportID);
	}

	public void requestRemoveContact(String passportID) {
		MsnContact c = (MsnContact)contacts.get(passportID);
		if (c != null) {
			notificationServer.requestRemove(c);
		}
	}

	/**
	 * Observers hear about a contact coming online only on the first report; a repeat just
	 * replaces the stored contact.
	 */
	public void onContactOnline(MsnContact contact) {
		String pid = contact.getPassportID();
		boolean existed;
		synchronized (onlineContacts) {
			existed = onlineContacts.containsKey(pid);
			onlineContacts.put(pid, contact);
		}
		if (!existed) {
			for (Iterator iter = observers.iterator(); iter.hasNext();) {
				MsnListener observer = (MsnListener) iter.next();
				observer.onContactOnline(contact);
			}
		}
	}

	/**
	 * Observers are told even when the contact was not in the online table.
	 */
	public void onContactOffline(String passportID) {
		synchronized (onlineContacts) {
			onlineContacts.remove(passportID);
		}
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener observer = (MsnListener)iter.next();
			observer.onContactOffline(passportID);
		}
	}


	public void onInstantMessage(SwitchboardServer session, MsnContact from, MsnMessage message) {
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener observer = (MsnListener)iter.next();
			observer.onInstantMessage(session, from, message);
		}
	}

	public void onContactNudge(MsnContact contact) {
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener observer = (MsnListener) iter.next();
			observer.onContactNudge(contact);
		}
	}
	
	public void onContactJoinedSession(SwitchboardServer session, MsnContact contact) {
		sessionsByContact.put(contact.getPassportID(), session);
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener observer = (MsnListener) iter.next();
			observer.onContactJoinedSession(session, contact);
		}
	}
	/**
	 * Pending messages for the contact are dropped along with its session mapping, so a later send
	 * must request a new chat.
	 */
	public void onContactLeftSession(SwitchboardServer session, String passportID) {
		sessionsByContact.remove(passportID);
		chatQueue.removePending(passportID);
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener observer = (MsnListener)iter.next();
			observer.onContactLeftSession(session, passportID);
		}
	}
	
	/**
	 * Observers are told first, then logout clears up, which also switches auto-reconnect off.
	 */
	public void onLoginFailed(int reason) {
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener observer = (MsnListener)iter.next();
			observer.onLoginFailed(reason);
		}
		this.logout(); // clean up
	}
	public void onLoginSucceed(String passportID) {
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener observer = (MsnListener)iter.next();
			observer.onLoginSucceed(passportID);
		}
	}
	public void onDisconnected() {
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener observer = (MsnListener)iter.next();
			observer.onDisconnected();
		}
	}

	public void onSessionStarted(SwitchboardServer session) {
		sessions.put(session.getID(), session);
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener observer = (MsnListener) iter.next();
			observer.onSessionStarted(session);
		}
	}

	/**
	 * Every contact of the stopped session is unmapped so later sends do not use a dead session.
	 */
	public void onSessionStopped(SwitchboardServer session) {
		sessions.remove(session.getID());
		MsnContact contacts[] = session.getContacts();
		for (int i=0; i<contacts.length; i++) {
			sessionsByContact.remove(contacts[i].getPassportID());
		}
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener observer = (MsnListener) iter.next();
			observer.onSessionStopped(session);
		}
	}


	public void onContactListFull() {
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener observer = (MsnListener) iter.next();
			observer.onContactListFull();
		}
	}

	/**
	 * A contact added you to their contact list.
	 */
	public void onContactAddedMe(MsnContact contact) {
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener observer = (MsnListener) iter.next();
			observer.onContactAddedMe(contact);
		}
	}
	/**
	 * A contact that you added was already online.
	 */
	public void onContactAlreadyOnline(MsnContact contact) {
		// Unlike onContactOnline, this stores the contact and tells observers every time.
		String pid = contact.getPassportID();
		synchronized (onlineContacts) {
			onlineContacts.put(pid, contact);
		}
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener observer = (MsnListener) iter.next();
			observer.onContactAlreadyOnline(contact);
		}		
	}
	/**
	 * A contact that you added was successfully added
	 */
	public void onContactListAdd(MsnContact contact) {
		String pid = contact.getPassportID();
		contacts.put(pid, contact);
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener observer = (MsnListener) iter.next();
			observer.onContactListAdd(contact);
		}
	}

	/**
	 * A contact that you added removed you from their contact list.
	 */
	public void onContactRemovedMe(MsnContact contact) {
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener observer = (MsnListener) iter.next();
			observer.onContactRemovedMe(contact);
		}
	}
	
	public void onContactRenamed(MsnContact contact) {
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener observer = (MsnListener) iter.next();
			observer.onContactRenamed(contact);
		}
	}

	
	public void onContactTyping(SwitchboardServer session, MsnContact contact, String displayName) {
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener listener = (MsnListener)iter.next();
			listener.onContactTyping(session, contact, displayName);
		}
	}
	
	public void onExistingGroup(ContactGroup group) {
		for (Iterator iter = observers.iterator(); iter.hasNext();) {
			MsnListener listener = (MsnListener)iter.next();
			listener.onExistingGroup(group);
		}
	}
	/**
	 * Replaces the owner with a new contact, so an earlier display name or message on the owner is
	 * lost.
	 */
	private void doSetAccount(String passportID, String password) {
		this.passportID = passportID;
		this.password = password;
		this.owner = new MsnContact(passportID);
	}
	
	/**
	 * Returns the live contacts map, not a copy.
	 */
	public HashMap getM_contacts() {
		return this.contacts;
	}
	
	public int getNumberOfContacts() {
		return this.numberOfContacts;
	}

	public void setNumberOfContacts(int numberOfContacts) {
		this.numberOfContacts = numberOfContacts;
	}
	
	
}
