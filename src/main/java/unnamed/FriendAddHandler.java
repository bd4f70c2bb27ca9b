/*
 * Handles a logged-in user's request about buddy "bid". With a nonzero "a", it goes through every
 * group in the user's buddy list, removing entries whose count is 1 and setting the others' count
 * to 3. With "a" absent or 0, it moves the buddy from group "gid" into the "stranger" group. The
 * reply echoes the request with r=0, or r=1 when the group or the buddy is not found. There is no
 * reply when the room is missing or blocked, its queue is disabled, or the user's token is empty.
 */
package unnamed;

public final class FriendAddHandler extends AbstractRequestHandler {
    public final void handle(ProtocolSession io, Object request) {
		Message2 msg = (Message2)request;
		Session2 user = findUser(io, request);
		
		if (user == null) return;
		if (!user.isLoggedIn()) {
			ClientModes.onDisconnect(io);
            return;
		}
		
		ChatGroup room = user.getContext();
		if (room == null || room.getProxy().isBlocked() || !room.getQueue().isEnabled())
			return;
		if (user.isTokenEmpty()) return;
		
		int result = 0;
		String bid = msg.getParam("bid").getValue();
		String gid = msg.getParam("gid").getValue();
		int a = 0;
		if (msg.getParam("a") != null) {
			// A non-numeric "a" throws NumberFormatException out of handle, so no reply is sent.
			a = Integer.parseInt(msg.getParam("a").getValue());
		}
		
		// a != 0: drop the buddy from every group, otherwise move it from gid to the stranger group
		if (a != 0) {
			ProfileRegistry registry = user.getBuddyList();

			FriendGroup[] groups = registry.values();
			
			FriendGroup tmpGroup = null;
			for (int i = 0; i < groups.length; i++) {
				tmpGroup = groups[i];
				
				ConnectionInfo tmpInfo = tmpGroup.getItem(bid);
				if (tmpInfo != null) {
					// A count of 1 removes the entry; any other count is set to 3.
					if (tmpInfo.getCount() == 1)
						tmpGroup.removeItem(bid);
					else
						tmpInfo.setCount(3);
				}
			}
		} else {

			ProfileRegistry registry = user.getBuddyList();
	
			FriendGroup tmpGroup = registry.get(gid);
			ConnectionInfo conn = null;

			// The assignment inside the condition keeps the removed entry; r=1 means gid is
			// unknown or bid was not in it.
			if (tmpGroup == null
					|| (conn = tmpGroup.removeItem(bid)) == null)
				result = 1;
	
			if (result == 0) {
	
				tmpGroup = registry.get("stranger");
				tmpGroup.addItem(conn);
				conn.setLabel(tmpGroup.getName());	
				// A count of 1 is kept; any other count becomes 2.
				if (conn.getCount() != 1)
					conn.setCount(2);
			}
		
		}
		
		Message2 reply = msg.clone();
		reply.addParam("r", String.valueOf(result));
		user.getMessageListener().write2(reply);
    }
}
