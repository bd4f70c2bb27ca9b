package unnamed;

import com.alsara.jchat.JChatServerConfig;

import java.util.List;

/**
 * Handler class for the SRB room synchronization message.
 * Each sub command is applied to the named chat group and then forwarded.
 */
public final class RoomSyncHandler extends AbstractBotHandler {

  /**
   * Handles the sub commands inside an SRB message.
   * @param session
   * @param xml
   */
  public final void handle(ProtocolSession session, Object xml) {
    Message2 payload = (Message2) xml;
    String groupId = payload.getParam("gn").getValue();
    int commandId = Integer.parseInt(payload.getParam("t").getValue());
    ChatGroup room = ChatGroup.getGroup(groupId);
    if (room != null) {
      List<Message2> subpayloads = payload.getChildren();
      for (Message2 subpayload : subpayloads) {
        // subpayload could be any synchronizable sub command
        String cmd = subpayload.getName();
        if (cmd.equals("NewRoom")) {
          if (commandId == 1) {
            String roomId = subpayload.getParam("id").getValue();
            ChatRoom2 existingRoom = room.getRoom(roomId);
            if (existingRoom == null) {
              ChatRoom2 r = AddRoomHandler.createRoom(room, subpayload);
              if (r != null) {
                r.setRoomId(roomId);
                room.addRoom(roomId, r);
              }
            }
          }
        }
        else if (cmd.equals("ChangedRoom")) {
          if (commandId == 1) {
            String roomId = subpayload.getParam("id").getValue();
            RoomEditHandler.applyEdit(room, roomId, subpayload);
          }
        }
        else if (cmd.equals("RemoveRoom")) {
          String roomId = subpayload.getParam("id").getValue();
          room.removeRoom(roomId);
        }
        else if (cmd.equals("Param")) {
          // Reload the general settings into the ChatGroup
          ChatGroup r = room;
          Message2 m = room.getSettings().getConfig(false);
          JChatServerConfig.getSessionManager().loadConnectionLimits(r, m);
          ChatServerInitializer.loadMute(r, m);
          JChatServerConfig.getSessionManager().initServerInfo(r, m);
          ChatServerInitializer.loadLogConfig(r, m);
        }
        else if (cmd.equals("SetFilterWords")) {
          // Edit filter words
          ChatServerInitializer.loadFilterWords(room, room.getSettings().getConfig(false));
        }
        else if (cmd.equals("EditFT")) {
          // Edit file transfer settings
          Message2 m = room.getSettings().getConfig(false);
          ChatServerInitializer.loadFileTransfer(room, m.getChild("Modules"));
        }
        else if (cmd.equals("AddAdmin")) {
          // Add new admin to group admin list.
          String id = subpayload.getParam("id").getValue();
          String pwd = subpayload.getParam("pwd").getValue();
          String group = "superadmin";
          if (subpayload.getParam("ugp") != null) {
            group = subpayload.getParam("ugp").getValue();
          }
          pwd = JChatServerConfig.statsCounter.md5(pwd, "UTF-8").toLowerCase();
          room.addAdmin(new AccountCredentials(id, pwd, true, group));
          room.blockName(id);
        }
        else if (cmd.equals("RemoveAdmin")) {
          // Remove admin from group admin list.
          // The group administrator to remove is given as the 'id' parameter.
          String id = subpayload.getParam("id").getValue();
          RemoveAdminHandler.kickUser(room, id);
        }
        else if (cmd.equals("EditBL")) {
          // Edit blacklist
          Message2 m = room.getSettings().getConfig(false);
          ChatServerInitializer.loadUsers(room, m); // Users is a child of the root, not of Modules
        }
        else if (cmd.equals("EditMC")) {
          // Edit moderated chat settings
          Message2 m = room.getSettings().getConfig(false);
          ChatServerInitializer.loadModeratedChat(room, m.getChild("Modules"));
        }
        else if (cmd.equals("EditCN")) {
          // Edit change-nick settings
          Message2 m = room.getSettings().getConfig(false);
          ChatServerInitializer.loadChangeNick(room, m.getChild("Modules"));
        }
        else if (cmd.equals("EGM")) {
          // Edit game settings
          Message2 m = room.getSettings().getConfig(false);
          ChatServerInitializer.loadGame(room, m);
        }
        else if (cmd.equals("ECX")) {
          // Reload the room config
          room.getRoomStore().getConfig(false);
        }
        else if (cmd.equals("EUGPLST")) {
          // Edit user group list
          ChatServerInitializer.loadUserGroups(room, room.getSettings().getConfig(false));
        }
        // forward the sub command according to the sync type
        switch (commandId) {
          case 0:
            room.broadcaster.sendToAll(subpayload, false); break;
          case 1:
            room.broadcaster.sendToAdmins(subpayload, false); break;
          case 2:
            // no sender relays 2: admins and non-admins, each once
            room.broadcaster.sendToAdmins(subpayload, false);
            room.broadcaster.sendToNonAdmins(subpayload, false); break;
          case 3:
            room.broadcaster.sendToNonAdmins(subpayload, false); break;
          default:
            room.broadcaster.sendToAll(subpayload, false);
        }
      }
    }
  }
  /**
   * Builds an SRB message carrying the given element.
   * @param roomId
   * @param command
   * @param element
   * @return
   */
  public static Message2 buildResponse(String roomId, int command, Message2 element) {
    Message2 response = new Message2("SRB");
    response.addParam("gn", roomId);
    response.addParam("t", String.valueOf(command));
    response.addChild(element);
    return response;
  }
}
