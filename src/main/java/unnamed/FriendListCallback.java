/*
 * Turns a friend-list response into a session's buddies. processResponse parses the payload into
 * contacts keyed by lowercased nick and stores a status code as the ConfigState count. onResult
 * acts only on code 0: it merges the contacts into the session's buddy list, sets every buddy's
 * count to 1, and writes the list through the ChatRouter given at construction.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

public final class FriendListCallback extends AuthUrlCallback {

	private ChatRouter callback;
	
	/**
	 * Only the session, originalUri and router are kept by this constructor.
	 */
	public FriendListCallback(DataTransferTask dataTransfer, Session2 connection, String requestMessage, String originalUri, boolean isDebugMessage, ChatRouter callback) {
		super(connection, originalUri);
		this.callback = callback;
	}
	
	public final void onResult(ConfigState data, Exception error) {
		if (data.getCount()==0) {
			MapConfig mapData = (MapConfig)data;
			RoomUtils.notifyUsers(this.getConnection().getBuddyList(), mapData.getAttributes());
			FriendGroup[] groups = this.getConnection().getBuddyList().values();
			for (int i=0;i<groups.length;i++) {
				FriendGroup group = groups[i];
				ConnectionInfo[] buddies = group.getItems();
				for (int k=0;k<buddies.length;k++) {
					ConnectionInfo buddy = buddies[k];
					// Each buddy's count is set to 1 before the list is written.
					buddy.setCount(1);
				}
			}
			UpdateUserDataCallback upd = new UpdateUserDataCallback(null,connection.getName(),"",false);
			callback.updateFriendList(getConnection().getBuddyList(), upd);
		}
	}

	@Override
	public final ConfigState processResponse(byte[] rs, String originalUri, String charset, ConfigState data) {
		// Code 3 remains when the payload decodes to null; a parse exception sets 0xB (11); a
		// successful parse sets 0.
		int code = 3;
		try {
			String xml = new String(rs,charset);
			// The bytes are decoded with the given charset, then re-encoded as UTF-8 for the cache
			// decoder.
			Message2 xmlResult = ServiceLocator.getInstance().getCache().decode(xml.getBytes("UTF-8"));
			if (xmlResult!=null) {
				MapConfig mapData = (MapConfig)data;
				HashMap records = new HashMap();
				List l1 = xmlResult.getChildren();
				for (Iterator i1 = l1.iterator(); i1.hasNext(); ) {
					Message2 groups = (Message2)i1.next();
					String groupName = groups.getParam("n").getValue();
					List l2 = groups.getChildren();
					for (Iterator i2 = l2.iterator(); i2.hasNext(); ) {
						Message2 member = (Message2)i2.next();
						String nick = member.getParam("n").getValue();
						ConnectionInfo contact = new ConnectionInfo(groupName, nick, nick, false, 0);
						// Keys are lowercased, so nicks differing only in case collapse into one
						// entry and the last one wins.
						records.put(nick.toLowerCase(), contact);
					}
				}
				mapData.setAttributes(records);
				code = 0;
			}
		} catch (Exception ex) {
			code = 0xB;
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),"Load friend list callback parse response catched error: " + ex + " -- " + originalUri,2));
		}
		// The code is stored on data on every path; onResult reads it back through getCount.
		data.setCount(code);
		return data;
	}
}
