/*
 * Handles a client's avatar change: it finds the sender's session, ignores an avatar equal to the
 * current one, stores the new value, and announces it as an Avatar message to the group handler
 * and then to the room, or only to the user when there is no room.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;
import org.apache.log4j.Logger;

public class AvatarChangeHandler  extends AbstractRequestHandler {
	private static Logger LOG = Logger.getLogger(AvatarChangeHandler.class);

	public final void handle(ProtocolSession gateway, Object event){
		Message2 cmdElem = (Message2)event;
		
		Session2 user = findUser(gateway, event);
		// A missing session ends the request with no reply, while a session that exists but is not
		// logged in gets the client disconnected.
		if(user == null) return;
		if (!user.isLoggedIn()) {
		    ClientModes.onDisconnect(gateway);
		    return;
		}
		
		ChatGroup roomUser = user.getContext();
		ChatRoom2 room = user.getAccessPolicy();
		String avatar = cmdElem.getParam("a").getValue();
		if( avatar.equals(user.getAvatar()) ) {
			if( JChatServerConfig.logMode != 3 )
			    TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(LOG), "same with the old avatar, return", 3));
			return;
		}
		user.setAvatar(avatar);
		
		Message2 outEvent = new Message2("Avatar");
		outEvent.addParam("user", user.getName());
		outEvent.addParam("a", avatar);
		
		// The group-level room update is sent whether or not the user has a room; the room
		// broadcast, or a direct write to the user, follows it.
		Message2 updateElem = CommandDispatcher.buildRoomUpdate(roomUser.getGroupName(), outEvent);
		JChatServerConfig.getHandler().onEvent(updateElem);
		if( room != null )
			room.broadcastFiltered(outEvent, null, null, JChatServerConfig.stateActive);
		else
		    user.getMessageListener().write2(outEvent);
		
		// Forwarded further only when the group proxy is off, its queue is on, the user has a
		// token and the buddy list is not null.
		if( (!roomUser.getProxy().isEnabled()) && 
				roomUser.getQueue().isEnabled() && !user.isTokenEmpty() 
				&& user.getBuddyList() != null )
		    RoomUtils.broadcastToRoom(user, outEvent, 1);
		
		if( JChatServerConfig.logMode != 3 )
		    TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(LOG), new StringBuilder(String.valueOf(user.getName())).append(" change avatar to ").append(avatar).toString(), 3));
	}


}
