/*
 * Answers a logged-in user's request for a room's music by writing the music element from the
 * room's media handler back to that user.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

public class RequestRoomMusicHandler extends AbstractRequestHandler {
   private static final Logger LOG;
   
   public final void handle(ProtocolSession session, Object message) {
      Message2 request = (Message2)message;
      Session2 user = super.findUser(session, message);
      if (user == null) {
         return;
      }
      else if (!user.isLoggedIn()) {
         ClientModes.onDisconnect(session);
         return;
      }
      ChatGroup group = user.getContext();
      // rid is read without a null check, so an absent param throws here.
      String id = request.getParam("rid").getValue();
      ChatRoom2 room = group.getRoom(id);
      if (room != null) {
         Message2 music = room.getMediaHandler().buildMusicElement();
         user.getMessageListener().write2(music);
      }
      else{
    	 // An unknown room id sends nothing back to the client; only a delayed log entry is
    	 // queued.
    	 TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(LOG), "request room music error: room is not found", 0));
      }
   }
   
   static {
      LOG = Logger.getLogger(RequestRoomMusicHandler.class);
   }
}
