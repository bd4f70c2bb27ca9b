package unnamed;

import java.util.HashMap;
import java.util.Iterator;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

public final class UserDataCallback extends AuthUrlCallback {
	private LoginHandler manager;
	private Message2 rootNode;

	public UserDataCallback(LoginHandler manager, Session2 connection,
			String tail, String url, boolean flag, Message2 rootNode) {
		super(connection, url);
		this.manager = manager;
		this.rootNode = rootNode;
	}

	public final void onResult(ConfigState state, Exception ex) {
		MapConfig settings;
		if ((state != null) && (state.getCount() == 0)) {
			settings = (MapConfig) state;
			RoomUtils.notifyUsers(getConnection().getBuddyList(),
					settings.getAttributes());
			UserStatusHandler.getInstance().broadcastStatus(
					getConnection().getContext(), getConnection(),
					getConnection().getStatus(), true);
		}
		LoginHandler.sendLoginResult(connection.getContext(), connection,
				connection.isAdmin() ? 5 : 0);
	}

	@Override
	public final ConfigState processResponse(byte[] data, String url,
			String charset, ConfigState state) {
		int count = 3;
		try {
			String reply = new String(data, charset);
			Message2 msg2;
			if ((msg2 = ServiceLocator.getInstance().getCache().decode(
					reply.getBytes("UTF-8"))) != null) {
				Message2 node;
				count = 0;
				MapConfig settings = (MapConfig) state;
				HashMap ht = new HashMap();
				// "FL" holds groups, each group holds its users
				if ((node = msg2.getChild("FL")) != null) {
					Iterator iterGroups = node.getChildren().iterator();
					while (iterGroups.hasNext()) {
						node = (Message2) iterGroups.next();
						String group = node.getParam("n").getValue();
						Iterator iterUser = node.getChildren().iterator();
						while (iterUser.hasNext()) {
							node = (Message2) iterUser.next();
							String user = node.getParam("n").getValue();
							ConnectionInfo userData;
							userData = new ConnectionInfo(group, user, user,
									false, 0);
							ht.put(user.toLowerCase(), userData);
						}
					}
				}
				settings.setAttributes(ht);
			}
		} catch (Exception ex) {
			count = 11;
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(UserDataCallback.logger),
							"Load user data callback parse response catched error: "
									+ ex + " -- " + url, 2));
		}
		state.setCount(count);
		return state;
	}
}
