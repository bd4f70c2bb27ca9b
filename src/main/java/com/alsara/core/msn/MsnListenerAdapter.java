package com.alsara.core.msn;

/**
 * An <code>MsnListener</code> whose methods do nothing, so subclasses override only the events
 * they need.
 */
public class MsnListenerAdapter implements MsnListener {
	public void onLoginSucceed(final String myname) {}
	public void onLoginFailed(final int errno) {}
	public void onDisconnected() {}
	public void onExistingGroup(ContactGroup group) {}
	public void onContactOnline(MsnContact arguments) {}
	public void onContactOffline(final String arguments) {}
	public void onContactAlreadyOnline(final MsnContact arguments) {}
	public void onContactListAdd(final MsnContact arguments) {}
	public void onSessionStarted(final SwitchboardServer session) {}
	public void onSessionStopped(final SwitchboardServer session) {}
	public void onContactJoinedSession(final SwitchboardServer session, final MsnContact userid) {}
	public void onContactLeftSession(final SwitchboardServer session, final String userid) {}
	public void onContactTyping(final SwitchboardServer session, final MsnContact userid, final String name) {}
	public void onInstantMessage(final SwitchboardServer session, final MsnContact contact, final MsnMessage message) {}
	public void onContactNudge(final MsnContact contact) {}
	public void onContactAddedMe(final MsnContact userid) {}
	public void onContactRemovedMe(final MsnContact contactID) {}
	public void onContactListFull() {}
	public void onContactRenamed(final MsnContact contact) {}
}
