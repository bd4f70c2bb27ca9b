package unnamed;

import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.alsara.jchat.JChatServerConfig;

/**
 * The CRRC monitors of one room: each entry (a ChatRoom record: group id, monitor id, bot session
 * id as owner, monitored account as lower name, active, enabled) makes a bot forward the room's
 * talk to that account. The list is kept in the room's xml data as an "rmtl" element.
 */
public final class ChannelListener {
	private final ChatRoom2 room;
	private final CopyOnWriteArrayList<ChatRoom> items = new CopyOnWriteArrayList<ChatRoom>();

	public ChannelListener(ChatRoom2 room) {
		this.room = room;
	}

	public final ChatRoom2 getRoom() {
		return room;
	}

	public final ChatRoom2 getChatRoom() {
		return room;
	}

	public final ChatRoom[] getItems() {
		return items.toArray(new ChatRoom[0]);
	}

	/** True when at least one monitor is active and enabled. */
	public final boolean isActive() {
		for (ChatRoom item : items) {
			if (item.isClosed() && item.isLocked()) {
				return true;
			}
		}
		return false;
	}

	private ChatRoom find(String botId, String account) {
		for (ChatRoom item : items) {
			if ((botId == null || item.getOwner().equals(botId)) && item.getLowerName().equalsIgnoreCase(account)) {
				return item;
			}
		}
		return null;
	}

	private static ChatSession findBot(String botId) {
		ChatSession[] bots = JChatServerConfig.getDispatcher().getClients();
		for (int i = 0; i < bots.length; i++) {
			if (bots[i].getSessionId().equals(botId)) {
				return bots[i];
			}
		}
		return null;
	}

	private void attach(ChatRoom item) {
		item.addListener(this);
		ChatSession bot = findBot(item.getOwner());
		if (bot != null && bot.findMember(item.getLowerName()) == null) {
			bot.addMember(item);
		}
	}

	/** 0 added, 2 the bot already monitors this account here, 1 error. */
	public final int addRoomMonitor(Session2 user, String botId, String account) {
		try {
			if (find(botId, account) != null) {
				return 2;
			}
			ChatRoom item = new ChatRoom(room.getServer().getOwnerId(), UUID.randomUUID().toString(), botId,
					account, true, true);
			if (!JChatServerConfig.getRegistry().addMonitor(item)) {
				return 1;
			}
			items.add(item);
			attach(item);
			room.getServer().getServerLink().updateRoom(room);
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	/** 0 removed, 1 no such monitor. With notify the bot is told the account left the room. */
	public final int deleteMonitor(Session2 user, String botId, String account, boolean notify) {
		return update(null, botId, account, notify);
	}

	/**
	 * Drops the monitor of account by botId from this room; with notify the bot gets a "DAM"
	 * message for it. 0 removed, 1 not found.
	 */
	public final int update(Object source, String botId, String account, boolean notify) {
		ChatRoom item = find(botId, account);
		if (item == null) {
			return 1;
		}
		items.remove(item);
		item.removeListener(this);
		room.getServer().getServerLink().updateRoom(room);
		if (notify) {
			ChatSession bot = findBot(botId);
			if (bot != null) {
				Message2 message = new Message2("DAM");
				message.addParam("msgr", item.getLowerName());
				message.addParam("g", room.getServer().getGroupName());
				message.addParam("r", "0");
				bot.sendToChannel(message);
			}
		}
		return 0;
	}

	public final int notifyMember(Object source, String botId, String account, boolean notify) {
		return update(source, botId, account, notify);
	}

	/** Entries whose bot is registered are attached to it again (after a bot logs in anew). */
	public final void flush() {
		for (ChatRoom item : items) {
			attach(item);
		}
	}

	/** The message goes to every active and enabled monitor of this room. */
	public final void send(Message2 message, Object except) {
		for (ChatRoom item : items) {
			if (item.isClosed() && item.isLocked() && item != except) {
				sendToMember(message, item.getLowerName());
			}
		}
	}

	/** A copy of message with "msgr" set to the account goes to the bot monitoring it. */
	public final boolean sendToMember(Message2 message, String account) {
		ChatRoom item = find(null, account);
		ChatSession bot;
		if (item == null || (bot = findBot(item.getOwner())) == null) {
			return false;
		}
		Message2 copy = message.clone();
		copy.addParam("msgr", item.getLowerName());
		return bot.sendToChannel(copy);
	}

	/** The monitors as an "rmtl" element: one "m" child (id, bid, msgr, a, e) per entry. */
	public final Message2 getFileXml(boolean activeOnly) {
		Message2 xml = new Message2("rmtl");
		for (ChatRoom item : items) {
			if (activeOnly && !item.isClosed()) {
				continue;
			}
			Message2 m = new Message2("m");
			m.addParam("id", item.getTopic());
			m.addParam("bid", item.getOwner());
			m.addParam("msgr", item.getLowerName());
			m.addParam("a", item.isClosed() ? "1" : "0");
			m.addParam("e", item.isLocked() ? "1" : "0");
			xml.addChild(m);
		}
		return xml;
	}

	public final void setFileXml(Message2 xml) {
		for (Iterator it = xml.getChildren().iterator(); it.hasNext();) {
			Message2 m = (Message2) it.next();
			if (m.getParam("bid") == null || m.getParam("msgr") == null) {
				continue;
			}
			String botId = m.getParam("bid").getValue();
			String account = m.getParam("msgr").getValue();
			if (find(botId, account) != null) {
				continue;
			}
			String id = m.getParam("id") != null ? m.getParam("id").getValue() : UUID.randomUUID().toString();
			// The stored monitor the bot loaded at start (ClientRegistry.register) is the entry.
			ChatSession bot = findBot(botId);
			ChatRoom item = bot != null ? bot.findMember(id) : null;
			if (item == null) {
				item = new ChatRoom(room.getServer().getOwnerId(), id, botId, account,
						m.getParam("a") == null || "1".equals(m.getParam("a").getValue()),
						m.getParam("e") == null || "1".equals(m.getParam("e").getValue()));
			}
			items.add(item);
			attach(item);
		}
	}
}
