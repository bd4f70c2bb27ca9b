/*
 * Holds one session's identity (id, owner, type, target, remark), its online flag, the protocol
 * channel it reports through, and a thread-safe list of ChatRoom members. Member operations look
 * up a member by topic or by case-insensitive lower name and change it through the registry from
 * JChatServerConfig.getRegistry(). Each then sends an "AM", "DAM" or "EAM" notice over the
 * channel, with r=0 on success and r=1 otherwise. Messages are dropped when no channel is set or
 * it is disconnected. close detaches the channel on request and can notify admins.
 */
package unnamed;

import com.alsara.jchat.JChatServerConfig;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ChatSession {
	private String sessionId;
	private String ownerId;
	private int sessionType = 0;
	private String targetId = "";
	private String remark = "";
	private boolean online = false;

	private ProtocolSession channel;
	/**
	 * Copy-on-write, so getMembers snapshots stay consistent while other threads add or remove
	 * members.
	 */
	private CopyOnWriteArrayList<ChatRoom> members = new CopyOnWriteArrayList<ChatRoom>();
	private boolean closing = false;

	public ChatSession(String sessionId, String ownerId, int sessionType, String targetId, 
			String remark, boolean online) {
		this.sessionId = sessionId;
		this.ownerId = ownerId;
		this.sessionType = sessionType;
		this.targetId = targetId;
		this.remark = remark;
		this.online = online;
	}
	
	public final String getTargetId() { return targetId; }
	public final  String getRemark() { return remark; }
	public final void setRemark(String remark) { this.remark = remark; }
	public final boolean isOnline() { return online; }
	public final void setOnline(boolean online) { this.online = online; }
	public final int getSessionType() { return sessionType; }
	public final String getSessionId() { return sessionId; }
	public final ProtocolSession getChannel() { return channel; }
	public final void setChannel(ProtocolSession channel) { this.channel = channel; }

	
	public final void addMember(ChatRoom member) {
		members.add(member);
	}
	
	/**
	 * Sends no notice when the member is not found; when the registry removes the member, that
	 * member is also closed.
	 */
	public final void sendMemberOn(String clientName) {
		ChatRoom member = findMember(clientName);
		boolean failed = true;
		NullChannelStore ioStore = JChatServerConfig.getRegistry();

		if (member != null) {
			if (ioStore.removeMember(member)) {
				member.close(true);
				failed = false;
			}

			String clientName1 = member.getLowerName();
			int r = failed ? 1 : 0;
			
			Message2 notify = new Message2("AM");
			notify.addParam("msgr", clientName1);
			notify.addParam("t", String.valueOf(sessionType));
			notify.addParam("a", targetId);
			notify.addParam("r", String.valueOf(r));
			
			// The second lookup uses the lower name; the group name comes from the first
			// listener's room, or is "default" when there are no listeners.
			ChatRoom user = findMember(clientName1);
			if (user != null && user.getListeners().length > 0) {
				notify.addParam("g", user.getListeners()[0].getRoom().getRoomStore().getGroupName());
			} else {
				notify.addParam("g", "default");
			}
			sendToChannel(notify);
		}
	}

	 /**
	  * The member leaves the list only if the registry's deleteMonitor succeeds, and each of its
	  * listeners is notified first.
	  */
	 public final void removeMember(String clientName, boolean permByClient) {
		  ChatRoom member = findMember(clientName);

		  NullChannelStore ioStore = JChatServerConfig.getRegistry();
		  if (member != null && ioStore.deleteMonitor(member)) {			  
			 ChannelListener[] listeners = member.getListeners();
			 for (int i = 0; i < listeners.length; i++) {
				 listeners[i].notifyMember(null,
						 member.getOwner(), member.getLowerName(), true);
			 }
		  	 members.remove(member);
		  }
	 }

	/**
	 * For each member, an exact topic match is checked before a case-insensitive lower-name match;
	 * the first hit in list order wins, and null is returned when nothing matches.
	 */
	public final ChatRoom findMember(String clientName) {
		ChatRoom member = null, member_tmp;
		ChatRoom[] members = getMembers();
		
		for (int i = 0; i < members.length; i++) {
			member_tmp = members[i];
			
			if (member_tmp.getTopic().equals(clientName)) {
				member = member_tmp;
				break;
			} else if (member_tmp.getLowerName().equalsIgnoreCase(clientName)) {
				member = member_tmp;
				break;
			}
		}

		return member;
	}
	
	public final ChatRoom[] getMembers() { return (ChatRoom[])members.toArray(new ChatRoom[0]); }

	/**
	 * Unlike sendMemberOn, this sends the notice even when the member is missing, with r=1 and
	 * g="default".
	 */
	public final void sendMemberOff(String clientName) {
		ChatRoom member = findMember(clientName);
		boolean failed = true;
		NullChannelStore ioStore = JChatServerConfig.getRegistry();

		if (member != null && ioStore.removeMember(member)) {
			member.setLocked(false);
			failed = false;
		}

		Message2 notify = new Message2("DAM");
		notify.addParam("msgr", clientName);
		notify.addParam("t", String.valueOf(sessionType));
		notify.addParam("a", targetId);
		notify.addParam("r", String.valueOf(failed ? 1 : 0));

		ChatRoom user = findMember(clientName);
		if (user != null && user.getListeners().length > 0) {
			notify.addParam("g", user.getListeners()[0].getRoom().getRoomStore().getGroupName());
		} else {
			notify.addParam("g", "default");
		}
	
		sendToChannel(notify);
	}
	
	/**
	 * Same flow as sendMemberOff, but a successful registry removal sets the member locked and the
	 * notice is "EAM".
	 */
	public final void sendMemberEnable(String clientName) {
		ChatRoom member = findMember(clientName);
		boolean failed = true;
		NullChannelStore ioStore = JChatServerConfig.getRegistry();

		if (member != null && ioStore.removeMember(member)) {
			member.setLocked(true);
			failed = false;
		}

		Message2 notify = new Message2("EAM");	
		notify.addParam("msgr", clientName);	
		notify.addParam("t", String.valueOf(sessionType));
		notify.addParam("a", targetId);
		notify.addParam("r", String.valueOf(failed ? 1 : 0));

		ChatRoom user = findMember(clientName);
		if (user != null && user.getListeners().length > 0) {
			notify.addParam("g", user.getListeners()[0].getRoom().getRoomStore().getGroupName());
		} else {
			notify.addParam("g", "default");
		}
	
		sendToChannel(notify);
	}
	
	/**
	 * Returns true only when a channel is set and connected and the write was attempted; write
	 * errors are not caught here.
	 */
	public final boolean sendToChannel(Message2 msg) {
		boolean reply = false;
		if (channel != null) {
			if(channel.isConnected()) {
				channel.write2(msg);
				reply = true;
			}
		}
		
		return reply;
	}
	
	public final boolean isClosing() { return closing; }
	public final void markClosing() { closing = true; }

	/**
	 * Clears the closing flag. With removeChannel, the channel is dropped from the dispatcher's
	 * pending set and detached, so later sends return false.
	 */
	public final void close(boolean removeChannel) {
		closing = false;
		if (removeChannel) {
			JChatServerConfig.getDispatcher().removePending(channel);
			channel = null;
		}
		
		// notify the admins unless the license mode is 3 or 2
		if (JChatServerConfig.getLicense().getInfo().getEdition() != 3 && JChatServerConfig.getLicense().getInfo().getEdition() != 2) {
			// The logout message for targetId goes through the broadcaster of the first group
			// returned.
			ChatGroup[] roomInstances = ChatGroup.getAllGroups();
			roomInstances[0].broadcaster.sendToAdmins(
					BotLogoutHandler2.buildLobMessage(targetId, 0), true);
		}
	}
	
	/**
	 * Sends "BL" with the type, target and remark, and returns whether it reached a connected
	 * channel.
	 */
	public final boolean sendBlock() {
		boolean result = false;
		Message2 msg = new Message2("BL");
		msg.addParam("t", String.valueOf(sessionType));
		msg.addParam("a", targetId);
		msg.addParam("p", remark);
		result = sendToChannel(msg);
		return result;
	}
	
	public final String getOwnerId() { return ownerId; }
	
}
