/*
 * Satisfies the ChannelStore contract without keeping any state, so none of its methods ever
 * changes anything and one instance can be shared.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Channel store that holds nothing: every lookup returns null or false.
 */
public class NullChannelStore implements ChannelStore {

	public Message2 getFirstChannel() {
		return null;
	}

	public Message2 getSecondChannel() {
		return null;
	}

	public Message2 getThirdChannel() {
		return null;
	}

	public Message2 getFourthChannel() {
		return null;
	}

	public Message2 getFifthChannel() {
		return null;
	}

	public boolean containsChannel(Message2 chatChannel) {
		return false;
	}

	public boolean containsUser(Message2 chatChannel) {
		return false;
	}

	public boolean containsGuest(Message2 chatChannel) {
		return false;
	}

	public boolean containsAdmin(Message2 chatChannel) {
		return false;
	}

	public boolean containsOwner(Message2 chatChannel) {
		return false;
	}

	public Message2 getSixthChannel() {
		return null;
	}

	/**
	 * Removal reports false, as if the channel had never been stored.
	 */
	public boolean removeChannel(Message2 chatChannel) {
		return false;
	}

	/**
	 * Both list getters return null rather than an empty list, so callers must check for null
	 * before iterating.
	 */
	public CopyOnWriteArrayList getChannelList() {
		return null;
	}

	public CopyOnWriteArrayList getChannelsFor(ChatSession session) {
		return null;
	}

	public boolean deleteMonitor(ChatRoom room) {
		return false;
	}

	public boolean removeMember(ChatRoom room) {
		return false;
	}
}
