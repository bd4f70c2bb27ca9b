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
	
	final public void handle(Connection2 connection, Object packet)
	{
		// Replies only to the sender with a copy of the request holding an "rm" summary of every
		// room. No room is removed here.
		XmlElement element = (XmlElement)packet;
		final Session2 speaker = this.findUser(connection, packet);
		if (speaker == null)
		{
			return;
		}
		// Sessions that are not logged in are disconnected.
		if (!speaker.isLoggedIn())
		{
			ClientKicker.kick(connection);
			return;
		}
		final ChatGroup context = speaker.getContext();
		final XmlElement broadcastRoom = element.clone();
		final Room[] rooms = context.getRooms();
		for (final Room currentRoom : rooms)
		{
			broadcastRoom.addChild(currentRoom.buildRoomSummary("rm"));
		}
		speaker.getMessageListener().send(broadcastRoom);
	}
}
