package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * MuteHandler [mute user | 禁言使用者].
 * 
 * <pre>
 * Protocol [協定內容]
 * un=[Mute Target Username] d=[Mute Duration] unk=[Mute Target Nickname]
 *   r=[Results: 0=Success, 1=Fail] op=[Operator] 
 * </pre>
 */
public final class MuteHandler extends AbstractRequestHandler {

	/** Results */
	private static String[] muteResults = new String[] { "MUTE_SUCCESS", "MUTE_ERROR" };

	/**
	 * Handle Event
	 * 
	 * @param listener
	 *            the connection listener
	 * @param message
	 *            the message to handle
	 */
	public final void handle(ProtocolSession listener, Object message) {
		Message2 xml = (Message2) message;

		// find operator
		Session2 manager = this.findUser(listener, message);
		if (manager == null) {
			return;
		}

		// should still be logged in
		if (!manager.isLoggedIn()) {
			ClientModes.onDisconnect(listener);
			return;
		}

		// check permission
		ChatGroup group = manager.getContext();
		// Without group mute permission the request is dropped with no reply and no log.
		if (!group.getPermissions().canMute()) {
			return;
		}

		// get room policies
		ChatRoom2 room = manager.getAccessPolicy();
		if (room == null) {
			return;
		}

		// Starts at failure. If the target is not in this room, rs stays 1, but the record is
		// still built and logged.
		int rs = 1;
		long now = System.currentTimeMillis();
		long duration = group.getPermissions().getMuteDuration();
		String username = xml.getParam("un").getValue();

		if (xml.getParam("d") != null) {
			// A supplied d overrides the group's default duration; a non-numeric value keeps the
			// default.
			try {
				duration = Long.parseLong(xml.getParam("d").getValue());
			} catch (NumberFormatException e) {
				duration = group.getPermissions().getMuteDuration();
			}
		}

		// find specified user
		Session2 target = room.getUserByName(username);

		// mute record
		BanRecord record = null;
		NumericRange userInfo = null;
		ArrayList sameNameUsers = null;

		// create mute record
		record = new BanRecord();
		record.setDuration(duration);
		record.setStartTime(now);
		record.setUsername(username);

		// mute predictions
		if (target != null) {
			userInfo = new NumericRange(username, null, target.getSessionId());
			record.setSessionId(target.getSessionId());

			// A target already in the room history cannot be muted again. An admin may
			// mute targets that are not admins. A room admin may mute targets that are neither.
			// Anyone else may mute only themselves, and only when the group allows self-targeting.
			if (room.isInHistory(userInfo)) {
				rs = 1;
			} else if (manager.isAdmin()) {
				if (!target.isAdmin()) {
					rs = 0;
				}
			} else if (room.isAdmin(manager)) {
				if (!target.isAdmin() && !room.isAdmin(target)) {
					// room admins can mute users who are neither admins nor room admins
					rs = 0;
				}
			} else {
				if (group.getPermissions().allowsSelfTarget() && target.equals(manager)) {
					rs = 0;
				}
			}
		}

		// get result
		Message2 moil = xml.clone();
		moil.addParam("op", manager.getNickname());
		moil.addParam("r", String.valueOf(rs));

		if (rs == 0) {
			// if target is in same room
			if (target != null) {
				target.setMultiTalk(true);

				// update timeout flag for all other users with same name
				sameNameUsers = room.findUsers(target.getSessionId(), target.getName());
				// The target is removed so that only other sessions sharing its name remain. Each
				// of them is checked again below without the history check.
				sameNameUsers.remove(target);
			}

			// record mute event
			room.recordMessage(userInfo, record);

			// broadcast the mute result
			room.broadcastFiltered(moil, null, null, 0);

			if (sameNameUsers != null) {
				Iterator iterator = sameNameUsers.iterator();
				while (iterator.hasNext()) {
					boolean doMute = false;
					Session2 currSession = (Session2) iterator.next();

					if (manager.isAdmin()) {
						if (!currSession.isAdmin()) {
							doMute = true;
						}
					} else if (!currSession.isAdmin() && !room.isAdmin(currSession)) {
						// users who are neither admins nor room admins can be muted by all
						doMute = true;
					}

					if (doMute) {
						currSession.setMultiTalk(true);

						Message2 currSessionMute = moil.clone();
						// Each same-name session gets its own broadcast, with un and unk replaced
						// by that session's values.
						currSessionMute.addParam("un", currSession.getName());
						currSessionMute.addParam("unk", currSession.getNickname());

						// broadcast the mute result
						room.broadcastFiltered(currSessionMute, null, null, 0);
					}
				}
			}
		} else {
			// Failure goes back only to the operator.
			manager.getMessageListener().write2(moil);
		}

		// log
		group.log(new StringBuilder().append(manager.getName()).append("[ip: ").append(manager.getClientName()).append("] mute ").append(record).append(" -- ").append(
				MuteHandler.muteResults[rs]).toString());
	}
}
