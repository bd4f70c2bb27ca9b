/*
 * Handles a delete-room request from a logged-in user. It checks the delete permission, removes
 * the room through the group, replies with a DelRoom message carrying a result code and the room
 * id, and writes a log line. Result codes 0, 1 and 2 index MESSAGES, so the two must stay in step.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

public class DeleteRoomHandler extends AbstractRequestHandler {
   private static final DeleteRoomHandler INSTANCE2 = new DeleteRoomHandler();
   private static final Logger INSTANCE;
   private static final String[] MESSAGES;
   
   public static DeleteRoomHandler getInstance() {
      return INSTANCE2;
   }
   
   private DeleteRoomHandler() {
   }
   public final void handle(ProtocolSession session, Object message) {
	  int result = 0;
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
      // Stays empty in the reply and in the log if reading the id param throws.
      String roomId = "";
      try {
         Attribute2 param = request.getParam("id");
         roomId = param.getValue();
         UserGroup profile = user.getProfile();
         if (!profile.getPermissions().canDeleteRoom()) {
            result = 1;
         }
         else {
            // findRoom calls destroyRoom, so this lookup itself removes the room; null means
            // nothing was removed and gives code 2.
            ChatRoom2 room = findRoom(group, roomId);
            if (room == null) {
               result = 2;
            }
         }
      }
      catch (Exception ex) {
         // Any failure, such as a missing id param, is logged and reported as code 2.
         TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(INSTANCE), "error param info: " + ex, 2));
         result = 2;
      }
      Message2 resp = new Message2("DelRoom");
      resp.addParam("result", String.valueOf(result));
      resp.addParam("id", roomId);
      user.getMessageListener().write2(resp);
      String msg = user.getName() + "[ip: " + user.getClientName() + "] del room " + roomId + " -- " + DeleteRoomHandler.MESSAGES[result];
      group.log(msg);
   }
   
   public static ChatRoom2 findRoom(ChatGroup group, String roomId) {
      return group.destroyRoom(roomId);
   }
   
   static {
      INSTANCE = Logger.getLogger(DeleteRoomHandler.class);
      // Order matters: index 0 is success, 1 is no permission, 2 is any other error.
      MESSAGES = new String[] { "DELROOM_SUCCESS", "DELROOM_NOT_PERMISSION", "DELROOM_ERROR" };
   }
}
