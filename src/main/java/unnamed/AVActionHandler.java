package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

public class AVActionHandler extends AbstractRequestHandler {
	private static final Logger logger = Logger.getLogger(AVActionHandler.class);
	private static String[] statusNames = new String[] {
		"AV_STATUS_STOP",
		"AV_STATUS_START",
		"AV_STATUS_PLAY",
		"AV_STATUS_PAUSE"
	};

	/**
	 * Forwards an audio/video state change with the sender's name added. It goes to the
	 * comma-separated names in "du", or else to the sender's primary room.
	 */
	public final void    handle(ProtocolSession session, Object message) {
		Message2 request = (Message2)message;
		Session2 user = this.findUser(session, message);
		if (user == null) return;
		if (!user.isLoggedIn()) {
			return;
		}
		ChatGroup group = user.getContext();
		if (!group.getUserMapper().isEnabled()) return;
		if (!group.getUserMapper().isGuestAllowed() && user.isAnonymous()){
			if(JChatServerConfig.logMode != 3) {
				TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(
					logger),"AVAction -- guest not allowed -- " + user.getName(),3));
			}
			return;
		}
		int avStatus = 0;
		int audioStatus = 0;
		int videoStatus = 0;
		if(request.getParam("a") != null) {
			avStatus = Integer.parseInt(request.getParam("a").getValue()); 
			// Values 0 and 1 are swapped: 0 becomes 1 and 1 becomes 0, while 2 and 3 pass through.
			// The result indexes statusNames, so it has to stay within 0..3.
			if (avStatus < 2) {
				avStatus = Math.abs(avStatus - 1);
			}
		}
		if (request.getParam("ad") != null){
			audioStatus = Integer.parseInt(request.getParam("ad").getValue());
			if (audioStatus < 2) {
				audioStatus = Math.abs(audioStatus - 1);
			}			
		}
		if (request.getParam("vd") != null) {
			videoStatus = Integer.parseInt(request.getParam("vd").getValue());
			if (videoStatus < 2) {
				videoStatus = Math.abs(videoStatus - 1);
			}
		}
		
		String receivers = "";
		if(request.getParam("du") != null)
			receivers = request.getParam("du").getValue();
		
		StringBuffer logText = new StringBuffer();
		logText.append(user.getName());
		logText.append(" set audio video[" + statusNames[avStatus] + "] ");
		logText.append(" set audio[" + statusNames[audioStatus] + "] ");
		logText.append(" set video[" + statusNames[videoStatus] + "] ");
		Message2 reply = request.clone();
		String userName = user.getName();
		String nickname = user.getNickname();
		
		reply.addParam("u", userName);
		// The nickname is added only when it differs from the user name.
		if (!userName.equals(nickname)) {
			reply.addParam("n", nickname);
		}		
		if (receivers.length() > 0) {
			// With explicit receivers, the sender's stored state is left as it was, and unknown
			// names are skipped without notice.
			String[] receiverNames = receivers.split(",");
			for (int index = 0; index < receiverNames.length; ++index) {
				Session2 receiver = group.findMemberByName(receiverNames[index]);
				if (receiver == null) continue;
				receiver.getMessageListener().write2(reply);
			}
		} else {
			ChatRoom2 room = user.getAccessPolicy();
			if (room != null) {
				// A room with neither audio nor video enabled gets nothing: no broadcast, no
				// stored state, no log entry.
				if ((!room.isAudioEnabled()) && (!room.isVideoEnabled())){
					if(JChatServerConfig.logMode != 3) {
						TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(
							logger),"AVAction -- not allowed room -- " + room.getRoomId(),3));
					}
					return;
				}

				room.broadcastFiltered(reply, null, null, JChatServerConfig.stateActive);
				user.setAvatarIndex(avStatus);
				user.setAdLevel(audioStatus);
				user.setVideoLevel(videoStatus);
				// avid is stored only when at least one of the three resolved statuses is 1.
				if((avStatus == 1 || audioStatus == 1 || videoStatus == 1) && request.getParam("avid") != null){
					user.setAvatarId(request.getParam("avid").getValue());
				}
					
				logText.append(" -- room ").append(room.getName()).append("(").append(room.getRoomId()).append(")");
			}
			// Runs even when the user has no primary room, and only for users with a token and a
			// buddy list.
			if (!(group.getProxy().isEnabled()) && (group.getQueue().isEnabled())) {
				if (user.isTokenEmpty() || user.getBuddyList() == null) {
				} else {
					RoomUtils.broadcastToRoom(user, reply, 1);
				}
			}
		}
		group.log(logText.toString());
		return;
	}
	
}
