package com.alsara.core.msn;

/**
 * 接收 MSN 連線與 <code>Contact List</code> 事件的監聽者。
 */

public interface MsnListener {
	
	/**
	 * 當 user 登入成功時呼叫。
	 */
	public void onLoginSucceed(final String myname);
	
	/**
	 * 當 user 無法登入而有錯誤時呼叫。
	 *
	 * @param errno 錯誤代號。
	 */
	public void onLoginFailed(final int errno);

	/**
	 * 當 user 離線時呼叫。
	 */
	public void onDisconnected();
	
	/**
	 * Called for each existing contact group.
	 *
	 * @param group the instance of <code>ContactGroup</code>.
	 */
	public void onExistingGroup(ContactGroup group);
	
	
	/**
	 * Called when a <code>MsnContact</code> had logged to the <code>MSN</code> network.
	 *
	 * @param arguments the instance of <code>MsnContact</code>.
	 */
	public void onContactOnline(MsnContact arguments);
	
	/**
	 * Called when a <code>MsnContact</code> had logged out of the <code>MSN</code> network.
	 *
	 * @param arguments the contact id.
	 */
	public void onContactOffline(final String arguments);
	
	/**
	 * Called when a <code>MsnContact</code> already had logged to the <code>MSN</code> network.
	 *
	 * @param arguments the instance of <code>MsnContact</code>.
	 */
	public void onContactAlreadyOnline(final MsnContact arguments);
	
	/**
	 * Called when a <code>MsnContact</code> is added to the contact list.
	 *
	 * @param arguments the instance of <code>MsnContact</code>.
	 */
	public void onContactListAdd(final MsnContact arguments);
	
	/**
	 * Called when a <code>SwitchboardServer</code> is created.
	 *
	 * @param session the instance of <code>SwitchboardServer</code>.
	 */
	public void onSessionStarted(final SwitchboardServer session);
	
	/**
	 * Called when a <code>SwitchboardServer</code> is closed.
	 *
	 * @param session the instance of <code>SwitchboardServer</code>.
	 */
	public void onSessionStopped(final SwitchboardServer session);
	
	/**
	 * Called when a <code>MsnContact</code> joins a <code>SwitchboardServer</code>.
	 *
	 * @param session 現在的 <code>SwitchboardServer</code>.
	 * @param userid the instance of <code>MsnContact</code>.
	 */
	public void onContactJoinedSession(final SwitchboardServer session, final MsnContact userid);
	
	/**
	 * Called when a <code>MsnContact</code> leaves a <code>SwitchboardServer</code>.
	 *
	 * @param session the instance of <code>SwitchboardServer</code>.
	 * @param userid the user Passport ID.
	 */
	public void onContactLeftSession(final SwitchboardServer session, final String userid);
	
	/**
	 * Called when a <code>MsnContact</code> is typing at the <code>SwitchboardServer</code>.
	 *
	 * @param session the instance of <code>SwitchboardServer</code>.
	 * @param userid the instance of <code>MsnContact</code>.
	 */
	public void onContactTyping(final SwitchboardServer session, final MsnContact userid, final String name);
	
	/**
	 * Called when a <code>MsnContact</code> sends an instant message to the <code>SwitchboardServer</code>.
	 *
	 * @param session the instance of <code>SwitchboardServer</code>.
	 * @param contact 發出 <code>MSN Message</code> 的 <code>MsnContact</code>.
	 * @param message <code>MSN Message</code> 發送至 <code>SwitchboardServer</code>。
	 */
	public void onInstantMessage(final SwitchboardServer session, final MsnContact contact, final MsnMessage message);
	
	/**
	 * Called when a contact sends a nudge.
	 *
	 * @param contact the contact who sent the nudge.
	 */
	public void onContactNudge(final MsnContact contact);
	
	/**
	 * Called when a new contact had add the client.
	 *
	 * @param userid the instance of <code>MsnContact</code>.
	 */
	public void onContactAddedMe(final MsnContact userid);
	
	/**
	 * Called when a contact had removed the client.
	 */
	public void onContactRemovedMe(final MsnContact contactID);
	
	/**
	 * Called when there is no more space for contacts on the contact list.
	 */
	public void onContactListFull();
	
	/**
	 * Called when a contact is renamed.
	 */
	public void onContactRenamed(final MsnContact contact);
}
