/*
 * Handles a bot command that names a channel (params t and a), a target (user) and a member
 * (msgr). The message is dropped when it has no target. The sending connection is closed when the
 * channel cannot be found or is bound to a different connection. Otherwise, for each listener room
 * of the member, the target is recorded in that room's server data through addBan, and matching
 * non-admin sessions are sent modeThree and disconnected. The sender then gets a copy of the
 * message with gpn (a group name) and r (the result code).
 */
package unnamed;

import java.util.Iterator;

import com.alsara.core.util.AddressUtil;
import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

import org.apache.log4j.Logger;

public class BotMessageHandler3 implements ActionHandler {
	private final Logger logger;

	public BotMessageHandler3() {
		this.logger = Logger.getLogger(BotMessageHandler3.class);
	}

	public final void handle(ProtocolSession connection2, Object object) {
		ChannelListener[] listeners = null;
		ChatRoom rooms = null;
		final Message2 msg;
		// A missing t or a non-numeric t throws out of handle before any reply is sent.
		final int channelType = Integer.parseInt((msg = (Message2) object)
				.getParam("t").getValue());
		final String channelName = msg.getParam("a").getValue();
		String target = "";
		if (msg.getParam("user") != null) {
			target = msg.getParam("user").getValue();
		}
		// When the user param is missing or empty, nothing is sent back.
		if (target.length() == 0) {
			return;
		}
		final ChatSession channel = JChatServerConfig.getDispatcher().findByIdAndName(channelType, channelName);
		final Message2 reply = msg.clone();
		// The channel is accepted only if it is registered on this same connection.
		if (channel == null || !channel.getChannel().equals(connection2)) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(this.logger),
							"Invalid bot message -- ban, connection close", 0));
			connection2.close(0);
		} else {
			final String memberName = msg.getParam("msgr").getValue();
			// Stays 2 when the member is not found or has no listeners; otherwise it holds the
			// value returned for the last listener processed.
			int n = 2;
			if ((rooms = channel.findMember(memberName)) != null) {
				listeners = rooms.getListeners();
				for (int i = 0; i < listeners.length; ++i) {
					final ChatRoom2 room = listeners[i].getRoom();
					final ChatGroup group = room.getServer();
					final DataAccess clientLink = room.getServer().getClientLink();
					// an address is banned by ip, anything else by user name
					if (AddressUtil.isIpAddress(target)) {
						n = sendToGroup(clientLink, rooms
								.getLowerName(), target, group);
					} else {
						n = sendToUser(clientLink, rooms
								.getLowerName(), target, group);
					}
				}
				// The group name comes from the first listener's server, or is "default" when
				// there are none.
				reply.addParam("gpn", rooms.getListeners().length > 0 ? rooms.getListeners()[0].getRoom()
						.getServer().getGroupName() : "default");
			} else {
				reply.addParam("gpn", "default");
			}
			reply.addParam("r", String.valueOf(n));
			connection2.write2(reply);
		}
	}

	/**
	 * Only when addBan returns 0 are members scanned. Each member whose client name isBanned
	 * reports as banned and who is not an admin is sent modeThree and disconnected. Exceptions are
	 * swallowed per member, so one failure does not stop the loop.
	 */
	private static int sendToGroup(final DataAccess dataAccess,
			final String operator, final String ip, final ChatGroup chatGroup) {
		final NumericRange ipRange = new NumericRange(null, ip, null);
		final BanRecord banRecord = new BanRecord();
		banRecord.setUserIp(ip);
		banRecord.setStartTime(System.currentTimeMillis());
		banRecord.setOperator(operator);
		final int n;
		if ((n = dataAccess.addBan(ipRange, banRecord)) == 0 && chatGroup != null) {
			for (final Iterator iterator = chatGroup.memberIterator(); iterator
					.hasNext();) {
				try {
					Session2 loginUser;
					if (dataAccess.isBanned(new NumericRange(null,
							(loginUser = (Session2) iterator.next())
									.getClientName(), null))
							&& !loginUser.isAdmin()) {
						loginUser.getMessageListener().send(
								ClientModes.modeThree);
						ClientModes.onDisconnect(loginUser.getMessageListener());
					}
				} catch (Exception ex) {
				}
			}
		}
		return n;
	}

	/**
	 * Only the single member found by that name is affected, and only when addBan returns 0 and
	 * that member is not an admin. A send failure is ignored, and the disconnect still runs.
	 */
	private static int sendToUser(final DataAccess dataAccess,
			final String operator, final String username,
			final ChatGroup chatGroup) {
		final NumericRange ipRange = new NumericRange(username, null, null);
		final BanRecord banRecord;
		(banRecord = new BanRecord()).setUsername(username);
		banRecord.setStartTime(System.currentTimeMillis());
		banRecord.setOperator(operator);
		final int n;
		Session2 loginUser;
		if ((n = dataAccess.addBan(ipRange, banRecord)) == 0
				&& chatGroup != null
				&& (loginUser = chatGroup.findMemberByName(username)) != null
				&& !loginUser.isAdmin()) {
			try {
				loginUser.getMessageListener().send(ClientModes.modeThree);
			} catch (Exception ex) {
			}
			ClientModes.onDisconnect(loginUser.getMessageListener());
		}
		return n;
	}
}
