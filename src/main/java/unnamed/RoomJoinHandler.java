/*
 * Answers a join request with a clone of the request enriched by cloned elements from the group's
 * stores. The room list element is added for every type, and for type 0 the file and user elements
 * of the named or default room follow.
 */
package unnamed;

/**
 * 加入房间
 *
 */
public final class RoomJoinHandler extends AbstractRequestHandler
{
	/*
	 * 加入房间
	 * 
	 * @param client	加入房间的客户端连接会话
	 * @param request	协议请求消息
	 */
	public final void handle(ProtocolSession client, Object request)
	{
		Message2 message = (Message2)request;
		Session2 session;
		
		// 查找发送消息的用户
		if ( (session = this.findUser(client, request)) == null)
			return;

		final ChatGroup group = session.getContext();
		int nType;
		try{
			// A missing or non-numeric t falls back to type 0, the fuller reply.
			nType = Integer.parseInt(message.getParam("t").getValue());
		}catch (Exception e) {
			nType = 0;
		}
		Message2 response = message.clone();
		Message2 roomMessage;
		if ((roomMessage = group.getRoomStore().getRoomElement(true)) != null)
			response.addChild(roomMessage.clone());
		
		if (nType == 0)
		{
			String room = "";
			if (message.getParam("s") != null)
				room = message.getParam("s").getValue();
			// A blank s, for example two spaces, is replaced by the group's default room name,
			// which is also written into the reply as s.
			if (room.trim().length() == 0)
			{
				room = group.getRoomStore().getDefaultName();
				response.addParam("s", room);
			}
			Message2 sxlMessage = group.getFileStore().getElement(room, true);
			Message2 UserMessage = group.getUserStore().getElement(room, true);
			if (sxlMessage != null)
				response.addChild(sxlMessage.clone());
			if (UserMessage != null)
				response.addChild(UserMessage.clone());
		}
		
		session.getMessageListener().write2(response);
	}
}
