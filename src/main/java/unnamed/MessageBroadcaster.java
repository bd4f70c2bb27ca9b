package unnamed;

import java.util.Iterator;

import com.alsara.jchat.JChatServerConfig;

/**
 * MessageBroadcaster
 * 
 */
public final class MessageBroadcaster {

	/** the target room manager */
	private final ChatGroup room;

	/**
	 * Constructor for MessageBroadcaster.
	 * 
	 * @param room
	 *            the target room
	 */
	public MessageBroadcaster(ChatGroup room) {
		// Sends one message to selected sessions of a group. When relayed, RoomSyncHandler
		// receives a scope: 0 for all, 1 for admins, 3 for non-admins.
		this.room = room;
	}

	/**
	 * send message to admins only
	 * 
	 * @param message
	 *            the message to send
	 * @param isRelay
	 *            true if relay this action
	 */
	public final void sendToAdmins(Message2 message, boolean isRelay) {
		// Admins are taken from pendingIterator, not memberIterator. A session counts as admin
		// when its chat mode equals modeUrl.
		Iterator iterator = this.room.pendingIterator();
		while (iterator.hasNext()) {
			Session2 currSession = (Session2) iterator.next();

			if (currSession.getChatMode() == JChatServerConfig.modeUrl) {
				currSession.getMessageListener().write2(message);
			}
		}

		if (isRelay) {
			JChatServerConfig.getHandler().onEvent(RoomSyncHandler.buildResponse(this.room.getGroupName(), 1, message));
		}
	}

	/**
	 * send message to non-admins only
	 * 
	 * @param message
	 *            the message to send
	 * @param isRelay
	 *            true if relay this action
	 */
	public final void sendToNonAdmins(Message2 message, boolean isRelay) {
		// Non-admins are members whose chat mode differs from modeUrl.
		Iterator iterator = this.room.memberIterator();
		while (iterator.hasNext()) {
			Session2 currSession = (Session2) iterator.next();

			if (currSession.getChatMode() != JChatServerConfig.modeUrl) {
				currSession.getMessageListener().write2(message);
			}
		}

		if (isRelay) {
			JChatServerConfig.getHandler().onEvent(RoomSyncHandler.buildResponse(this.room.getGroupName(), 3, message));
		}
	}

	/**
	 * send message to all
	 * 
	 * @param message
	 *            the message to send
	 * @param isRelay
	 *            true if relay this action
	 */
	public final void sendToAll(Message2 message, boolean isRelay) {
		Iterator iterator = this.room.memberIterator();
		while (iterator.hasNext()) {
			Session2 currSession = (Session2) iterator.next();
			currSession.getMessageListener().write2(message);
		}

		if (isRelay) {
			JChatServerConfig.getHandler().onEvent(RoomSyncHandler.buildResponse(this.room.getGroupName(), 0, message));
		}
	}

	/**
	 * send message to NO in chat users
	 * 
	 * @param message
	 *            the message to send
	 * @param isRelay
	 *            true if relay this action
	 */
	public final void sendToNoRoom(Message2 message, boolean isRelay) {
		// Targets members with no room access policy. This method never relays.
		Iterator iterator = this.room.memberIterator();
		while (iterator.hasNext()) {
			Session2 currSession = (Session2) iterator.next();

			if (currSession.getAccessPolicy() == null) {
				currSession.getMessageListener().write2(message);
			}
		}
	}
}
