/*
 * Static helpers for contacts and rooms. They sort ConnectionInfo entries into FriendGroups, ask
 * the server link to update a friend list, build a u element for one contact, and broadcast a
 * command to a session's contacts. A contact is resolved first as a logged-in member of the
 * ChatGroup and otherwise as a pending invite.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import com.alsara.jchat.JChatServerConfig;

public final class RoomUtils {
    public static void notifyUsers(final ProfileRegistry registry, final HashMap map) {
        final Iterator<ConnectionInfo> iter = map.values().iterator();
        while (iter.hasNext()) {
            final ConnectionInfo info = iter.next();
            // Entries whose label matches no group in the registry are skipped.
            final FriendGroup group = registry.get(info.getLabel());
            if (group == null) {
                continue;
            }
            group.add(info);
        }
    }
    
    public static void notifyRoomMembers(final ProfileRegistry registry) {
        UpdateUserDataCallback callback = new UpdateUserDataCallback(null, registry.getName(), "", false);
        registry.getRoom().getServerLink().updateFriendList(registry, callback);
    }
		
    public static Message2 buildUserElement(final ChatGroup context, final ConnectionInfo info) {
        Message2 element = new Message2("u");
        element.addParam("id", info.getHost());
        element.addParam("cid", info.getAddress());
        String defaultValue = "0";
        if (info.isBlocked()) {
            defaultValue = "1";
        } 
        element.addParam("b", defaultValue);
        element.addParam("nickname", info.getHost());
        Session2 session = null;
        if (context != null) {
            // A contact with no session, or with an empty token, is described from its invite if
            // there is one, with st set to the invite counter; with neither, st is 2.
            session = context.findMemberByName(info.getHost());    
            if (session == null || session.isTokenEmpty()) {
            	MediaItem item = context.findInvite(info.getHost());     
                if (item != null) {
                	String status = String.valueOf(item.getCounter());
                    element.addParam("avatar", item.getPath());
                    element.addParam("nickname", item.getUrl());
                    element.addParam("st", status);
                } else {
                    element.addParam("st", String.valueOf(2));
                }                    
            } else {
                // A live member writes its own attributes into the element.
                session.toXml(element);
            }
        }
        
        return element;
    }

    /**
     * Sends cmd once to each logged-in contact, and a room update to each invited contact that a
     * handler session can reach. With mode 1, contacts in the sender's own room are skipped; mode
     * is treated as 0 when the sender is in no room.
     */
    public static void broadcastToRoom(final Session2 session, final Message2 cmd, final int mode) {
        ArrayList ids = new ArrayList();
        FriendGroup[] groups = session.getBuddyList().values();
        ChatRoom2 room = session.getAccessPolicy();
        Session2 s = null;
        int m = 0;
        m = mode;
        if(room == null) {
        	m = 0;
        } 
   
        for (int i=0; i<groups.length; i++) {
           	ConnectionInfo[] info = groups[i].getMembers();
	        for (int j=0; j<info.length; j++) {
	           	ConnectionInfo _tmp_info = info[j];
	           	// Contacts whose count is 3 get nothing.
	           	if(_tmp_info.getCount() == 3){
	           		continue;
	           	}
	           	s = session
	            		.getContext()
	            			.findMemberByName(_tmp_info.getHost());
	            if (s != null){
	    	    	
	            	//send broadcast once per user
	            	if (!ids.contains(_tmp_info.getHost())){
		            	ids.add(_tmp_info.getHost());
		            	//prevent cmd send to the clients in room
		            	if (m == 1){
		            		ChatRoom2 _tmp_room = s.getAccessPolicy();
		            		if (_tmp_room == null || _tmp_room.getRoomId() != room.getRoomId()) {
		            			ProtocolSession pre = s.getMessageListener();
		            			pre.write2(cmd);
		            		}		
		            	} else {
		            		ProtocolSession pre = s.getMessageListener();
		            		pre.write2(cmd);
		            	}
	            	}
	            } else {
		            MediaItem inv =
		            	session.getContext().findInvite(_tmp_info.getHost());
		            
		            if (inv != null) {
		            	// The invite's getMimeType value is passed to getSession to find the
		            	// target handler session.
		            	ConnectionTarget inv_info =
		            		JChatServerConfig.getHandler().getSession(inv.getMimeType());
		            	if (inv_info != null){
				            Message2 msg = RoomUpdateHandler.buildRoomUpdate(
		            					session.getContext().getGroupName(),
		            					_tmp_info.getHost(),
		            					cmd
				            	);
				            JChatServerConfig
				            	.getHandler()
		            				.accept(inv_info, msg);
		        		}
		            }
	        	}
	        }	
        }
        ids.clear();
    }

}
