/*
 * Answers a logged-in speaker by echoing the request back with one 'rm' summary child for each
 * room in the speaker's group. The reply goes only to the requester.
 */
package unnamed;

import org.apache.log4j.Logger;

public class RemoveRoomHandler
	extends
		AbstractRequestHandler
{
	//*************************************************************************
	// CONSTANTS
	//*************************************************************************
	
	static
	{
		Logger.getLogger(RemoveRoomHandler.class);
	}
	
	//*************************************************************************
	// OVERRIDE
	//*************************************************************************
	
	final public void handle(ProtocolSession connection, Object packet)
	{
		Message2 element = (Message2)packet;
		final Session2 speaker = this.findUser(connection, packet);
		if (speaker == null)
		{
			return;
		}
		// Sessions that are not logged in are disconnected without a reply.
		if (!speaker.isLoggedIn())
		{
			ClientModes.onDisconnect(connection);
			return;
		}
		final ChatGroup context = speaker.getContext();
		final Message2 broadcastRoom = element.clone();
		final ChatRoom2[] rooms = context.getRooms();
		for (final ChatRoom2 currentRoom : rooms)
		{
			broadcastRoom.addChild(currentRoom.buildRoomSummary("rm"));
		}
		speaker.getMessageListener().send(broadcastRoom);
	}
}
