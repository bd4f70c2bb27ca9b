package com.alsara.core.msn;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * <code>PendingMessageQueue</code> 紀錄等聯絡人加入 session 後才傳送的留言。
 */
public class PendingMessageQueue extends MsnListenerAdapter {
	
	private final static Logger logger = Logger.getLogger(PendingMessageQueue.class);
	
	/**
	 * 儲存配對 <code>MsnContact</code> 和他們的等待留言。鑰匙儲存 <code>MsnContact</code> 代稱（passport IDs），而值儲存留言字串的 <code>Vector</code>。
	 */
	private final ConcurrentHashMap pendingMessages;

	public PendingMessageQueue() {
		super();
		this.pendingMessages = new ConcurrentHashMap();
	}

	/**
	 * 這個方法處理 <code>MsnContacts</code> 們已經加入到 <code>SwitchboardServer</code> 中的事件。如果有等待中的留言，這些留言就應該傳送給剛來的 <code>MsnContacts</code> 中。
	 *
	 * @param session the instance of <code>SwitchboardServer</code>.
	 * @param contact the instance of <code>MsnContact</code>.
	 */
	@Override
	public void onContactJoinedSession(final SwitchboardServer session, final MsnContact contact) {
		String id = contact.getPassportID();
		Vector messages;
		
		/*
		 * 取出等待留言；取出後才加入的留言留待下次傳送。
		 */
		synchronized(this.pendingMessages) {
			messages = (Vector)this.pendingMessages.remove(id);
		}
		
		// Only a contact with queued messages triggers sending; other joins leave the session
		// untouched.
		if(messages != null) {
			/*
			 * 傳送所有等待留言。
			 */
			for(final Iterator i = messages.iterator(); i.hasNext();) {
				try {
					// A message that fails to encode is logged and skipped, and the rest are
					// still sent.
					session.sendInstantMessage(new MsnMessage((String)i.next()));
				} catch(UnsupportedEncodingException e) {
					TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(PendingMessageQueue.logger),e,2));
				}
			}
			
			/*
			 * 送完留言後讓 session 登出。
			 */
			session.setLogout(true);
		}
	}

	/**
	 * 是否有等待傳送給此 passport ID 的留言。
	 *
	 * @param id the user Passport ID.
	 */
	public final boolean hasPending(String id) {
		return this.pendingMessages.containsKey(id);
	}

	/**
	 * 加入一個等待留言到 Pending Message Queue 中。
	 *
	 * @param id the user Passport ID.
	 * @param message 發送給 <code>MsnContact</code> 的留言。
	 */
	public final void addPending(String id, String message) {
		// Messages for one ID keep the order they were added in.
		synchronized(this.pendingMessages) {
			if(this.pendingMessages.containsKey(id)) {
				((Vector)this.pendingMessages.get(id)).add(message);
			} else {
				Vector instantMessages = new Vector();
				instantMessages.add(message);
				this.pendingMessages.put(id,instantMessages);
			}
		}
	}

	/**
	 * 從 Message Queue 中移除此聯絡人的等待留言。
	 *
	 * @param id <code>MsnContact</code> 代稱。
	 */
	public final void removePending(String id) {
		// Removing an ID with nothing queued has no effect.
		this.pendingMessages.remove(id);
	}
}
