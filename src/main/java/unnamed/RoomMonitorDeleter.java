/*
 * Deletes a monitor from a room's file handler: a sender whose settings are not allowed is only
 * logged, an unknown room ends the request silently, and otherwise the reply echoes the request
 * with the handler's result code as r.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/**
 * 删除文件传输监听者
 *
 */
public class RoomMonitorDeleter extends AbstractRequestHandler
{
	private static final Logger LOGGER = Logger.getLogger(RoomMonitorDeleter.class);
	
	/**
	 * 删除文件传输监听者
	 * 
	 * @param client	删除文件传输监听者的客户端会话
	 * @param request	协议请求消息
	 */
	public final void handle(ProtocolSession client, Object request)
	{
		Message2 message = (Message2)request;
		Session2 session;
		
		// 查找发送消息的用户
		if ( (session = this.findUser(client, request)) == null)
			return;

		final String loggedName = session.getName();
		final UserGroup user = session.getProfile();
		if (!user.getSettings().isAllowed())
		{
			// A refused sender gets no reply; only a delayed log entry records the name.
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(LOGGER), new StringBuilder(
				"Del crrc room monitor, no permission - ").append(loggedName).toString(), 0));
			return;
		}
		final ChatGroup group = session.getContext();
		ChatRoom2 room;
		// 查找房间
		if ( (room = group.getRoom(message.getParam("rid").getValue())) == null)
			return;
		final String bid = message.getParam("bid").getValue();
		final String msgr = message.getParam("msgr").getValue();
		// The session, bid and msgr go to deleteMonitor with a false flag, and the integer result
		// is returned to the client unchanged.
		final int result = room.getFileHandler().deleteMonitor(session, bid, msgr, false);
		Message2 response = message.clone();
		response.addParam("r", String.valueOf(result));
		session.getMessageListener().write2(response);
	}
}
