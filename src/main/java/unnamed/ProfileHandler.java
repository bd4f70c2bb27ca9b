package unnamed;

import com.alsara.jchat.JChatServerConfig;

/**
 * Singleton; use getInstance().
 */
public final class ProfileHandler extends AbstractRequestHandler {
    private static final ProfileHandler INSTANCE = new ProfileHandler();

    public static ProfileHandler getInstance() {
       return ProfileHandler.INSTANCE;
    }
    
    private ProfileHandler() {
        super();
    }

    public final void handle(ProtocolSession session, Object data) {
        Message2 request = (Message2) data;
        Session2 user = findUser(session, data);
        if (user == null) {
            return;
        }
        if (!user.isLoggedIn()) {
            return;
        }
 
        ChatGroup connection = user.getContext();
        String nickname = null;        
        // A requested nickname is only honoured when the notifier is enabled.
        if (request.getParam("nk") != null && connection.getNotifier().isEnabled()) {
            nickname = request.getParam("nk").getValue();
        } else {
            nickname = user.getNickname();
        }
        
        ResponseHandler callback = new ProfileUpdateCallback(this, user, "", request, nickname);
        
        // The remote nickname check runs only for an actual change. Otherwise the callback is
        // invoked directly with a state whose count is 3.
        if ((connection.getNotifier().isEnabled()) && (!user.getNickname().equals(nickname))) {
            connection.getServerLink().checkNickname(nickname, connection, user.getAccessPolicy(), user, callback);	
        } else {
        	ConfigState configState = new ConfigState();
        	configState.setCount(3);
            callback.onResult(configState, null);
        }
    }
    
	/**
	 * Only parameters that are present are applied. Unparseable bt or gd values are ignored and
	 * leave the previous value. A present fgl always clears the friend groups first, even when
	 * empty. The counter is always set to 2.
	 */
	public static void applyUserInfo(Message2 message2, ChatGroup connection, ClientState info) {
		if (message2.getParam("e") != null) {
			info.setIp(message2.getParam("e").getValue());
		}
		if (message2.getParam("l") != null) {
			String country = message2.getParam("l").getValue();
			if (ChatGroup.isValidLocation(country)) {
				info.setLocation(country);	
			}
		}
		
		if (message2.getParam("bt") != null) {
			try {
				info.setBytesTransferred(Long.parseLong(message2.getParam("bt").getValue()));
			} catch (Exception e) {}
		}
		
		if (message2.getParam("gd") != null) {
			try {
				info.setGroupDepth(Integer.parseInt(message2.getParam("gd").getValue()));
			} catch (Exception e) {}
		}
		
		if (message2.getParam("fgl") != null) {
			info.clearFriendGroups();
			
			String groups = message2.getParam("fgl").getValue();
			groups = groups.trim();
			if (groups != null && groups.length() > 0) {
				String[] groupArray = groups.split(",");
				for (int i = 0; i < groupArray.length; i ++) {
					String groupName = groupArray[i];
					groupName = groupName.trim();
					if (groupName.length() > 0) {
						info.addFriendGroup(groupName);
					}
				}
			}
		}
		
		info.setCounter(2);
	}

	static void sendUpdateResult(ProfileHandler handler, Session2 user, String userName, String nickname, int result, boolean broadcast) {
		Message2 message = new Message2("EUP");
		message.addParam("un", userName);
		// nk is left out when the nickname is empty.
		if (nickname.length() > 0) {
			message.addParam("nk", nickname);
		}
		message.addParam("result", String.valueOf(result));
		user.getMessageListener().write2(message);
		
		if (broadcast) {
			// Also sent to the user's group as a room update.
			Message2 content = CommandDispatcher.buildRoomUpdate(user.getContext().getGroupId(), message);
			JChatServerConfig.getHandler().onEvent(content);
		}
	}

	static Message2 buildUpdateMessage(ProfileHandler handler, String userName, String nickname, ClientState info) {
		Message2 message = new Message2("CUP");
		message.addParam("un", userName);
		message.addParam("nk", nickname);
		info.fillEvent(message, false);
		return message;
	}
}
