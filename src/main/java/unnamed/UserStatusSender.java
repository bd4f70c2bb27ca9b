package unnamed;

import com.alsara.jchat.JChatServerConfig;

public final class UserStatusSender {
	/**
	 * Builds a ULS message from the item's fields and type, and dispatches it as a room update for
	 * targetId.
	 */
	public static void sendUserStatus(MediaItem userDate, String targetId, 
			int type) {
		
		Message2 _theClass = new Message2("ULS");
		_theClass.addParam("gid", userDate.getTitle());
		_theClass.addParam("un", userDate.getDescription());
		_theClass.addParam("nk", userDate.getUrl());
		_theClass.addParam("avt", userDate.getPath());
		_theClass.addParam("ip", userDate.getLabel());
		_theClass.addParam("cm", String.valueOf(userDate.getLength()));
		_theClass.addParam("lt", String.valueOf(userDate.getTimestamp()));
		_theClass.addParam("pbk", userDate.getToken());
		_theClass.addParam("pvk", userDate.getSalt());
		_theClass.addParam("hk", userDate.getKey());
		_theClass.addParam("sid", userDate.getMimeType());
		_theClass.addParam("t", String.valueOf(type));
		
		Message2 content = CommandDispatcher.buildRoomUpdate(targetId, _theClass);
		
		JChatServerConfig.getHandler().onEvent(content);
	}
}
