/*
 * Processes server-API command messages received on a protocol session, dispatching on the
 * lower-cased "type" parameter. "start_group", "broadcast_all_group" and "list_group" are handled
 * before any per-group checks. Every other type first needs a group found by ChatGroup.getGroup,
 * isLocked true, a remote address accepted by isAddressAllowed, and an "api_pwd" equal to the
 * group's topic. Every branch answers through replyCommand or listGroups. Both end in logAndReply,
 * which queues a delayed log entry and closes the session after flushing, so a session ends with
 * its one reply. The handler holds no per-request state and is shared as a single instance.
 */
package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

public class GroupCommandHandler implements ActionHandler
{
   private static final Logger LOGGER = Logger.getLogger(GroupCommandHandler.class);

   /**
    * Created eagerly; the constructor is private, so getInstance is the only way to reach the
    * handler, and one instance serves all sessions.
    */
   private static final GroupCommandHandler INSTANCE = new GroupCommandHandler();

   public static GroupCommandHandler getInstance()
   {
      return INSTANCE;
   }

   private GroupCommandHandler()
   {
   }

   /**
    * Any exception from the branches, such as one from reading an absent "type", "api_pwd" or,
    * under license 2 or 3, "group", lands in the outer catch. That catch sends a -1 reply naming
    * the group and the command.
    */
   public final void handle(ProtocolSession cmdObj_, Object data)
   {
      Message2 cmdMsg = (Message2) data;
      String cmd_op = "";
      String groupName = "";
      try
      {
         // only license types 2 and 3 may address a named group
         if (JChatServerConfig.getLicense().getType() == 2 ||
             JChatServerConfig.getLicense().getType() == 3)
         {
            groupName = cmdMsg.getParam("group").getValue();
         }
         else
         {
            // Under any other license type the "group" parameter is ignored and every command
            // targets "default".
            groupName = "default";
         }
         // Lower-casing lets "Start_Group" match. The lower-cased value is also what later replies
         // use as their type.
         cmd_op = cmdMsg.getParam("type").getValue().toLowerCase();
         String keyString = cmdMsg.getParam("api_pwd").getValue();
         if (cmd_op.equals("start_group"))
         {
            ProtocolSession cmdObj = cmdObj_;
            String groupName_ = groupName;
            final String key = keyString;
            final GroupCommandHandler outter = this;
            String backMsg = "";
            int resultCode = 0;
            // start_group result codes: 1 when the registry has no such group, 3 when
            // ChatGroup.exists is true, 2 when access is refused, the start fails or an exception
            // occurs, and 0 when startGroup succeeds.
            ChatGroup theGroup = JChatServerConfig.getRegistry().getChatGroup(groupName_);
            if (theGroup != null)
            {
               InetAddress remoteAddress =
                  cmdObj.getRemoteInetAddress();
               boolean exist = ChatGroup.exists(groupName_);
               if (exist)
               {
                  resultCode = 3;
               }
               else
               {
                  try
                  {
                     int permission = 0;
                     Message2 groupProperties =
                        theGroup.getMailer().loadConfig(false);
                     Message2 serverAPIModule =
                        groupProperties.getChild("server-api");
                     // Access is granted only when several checks all pass. The "server-api" node
                     // must have "enable" equal to "On" (any case), its "auth-password" must equal
                     // api_pwd exactly, and "allow-access-from" must list "*" or a host that
                     // resolves to the remote address.
                     if(serverAPIModule != null)
                     {
                        boolean enable = serverAPIModule.getParam("enable")
                            .getValue().equalsIgnoreCase("On");
                        if(enable)
                        {
                           String authPassWord = serverAPIModule
                              .getChild("auth-password").getValue();
                           if(authPassWord.equals(key))
                           {
                              Message2 allowAccessFrom =
                                 serverAPIModule.getChild(
                                    "allow-access-from");
                              if (allowAccessFrom != null)
                              {
                                 List children = allowAccessFrom.getChildren();
                                 for (Iterator iter = children.iterator();
                                      iter.hasNext(); )
                                 {
                                    Message2 child = (Message2) iter.next();
                                    String accessAddressName = child.getValue();
                                    // "*" admits any address. Entries that do not resolve are
                                    // skipped, and the search stops at the first match.
                                    if (accessAddressName.equals("*"))
                                    {
                                       permission = 1;
                                       break;
                                    }
                                    else
                                    {
                                       try
                                       {
                                          InetAddress allowAddress =
                                             InetAddress.getByName(
                                                accessAddressName);
                                          if (allowAddress.equals(remoteAddress))
                                          {
                                             permission = 1;
                                             break;
                                          }
                                       }
                                       catch (UnknownHostException e)
                                       {}
                                    }
                                 }
                              }
                           }
                        }
                     }
                     // Because of the && short-circuit, startGroup is only attempted once
                     // permission was granted.
                     if (permission != 0 && JChatServerConfig.getSessionManager()
                        .startGroup(theGroup))
                     {
                        resultCode = 0;
                     }
                     else
                     {
                        resultCode = 2;
                     }
                  }
                  catch (Exception ex)
                  {
                     // The exception text is carried into the reply, e.g. "Start Group sales
                     // error: " followed by the exception.
                     backMsg = ex.toString();
                     resultCode = 2;
                  }
               }
            }
            else
            {
               resultCode = 1;
            }
            StringBuffer msgStr = new StringBuffer();
            msgStr.append("Start Group ").append(groupName_);
            if (backMsg.length() > 0)
            {
               msgStr.append(" error: ").append(backMsg);
            }
            outter.replyCommand(cmdObj, msgStr.toString(),
                                String.valueOf(resultCode), "start_group");
            return;
         }
         else if (cmd_op.equals("broadcast_all_group"))
         {
            broadcastToAllGroups(cmdMsg, cmdObj_);
            return;
         }
         else if (cmd_op.equals("list_group"))
         {
            listGroups(cmdObj_, "list_Group");
            return;
         }
         else
         {
            // Commands other than the three above resolve the group through ChatGroup.getGroup
            // rather than the registry.
            ChatGroup currentGroup = ChatGroup.getGroup(groupName);
            if (currentGroup == null)
            {
               replyCommand(cmdObj_, "Server Command Failed , " +
                            "group name is not exist: " +
                            groupName, "-1", cmd_op);
               return;
            }
            // When isLocked returns false, every group-level command is refused with -1.
            if (!currentGroup.isLocked())
            {
               replyCommand(cmdObj_, "Server Command Failed , " +
                            "ServerAPI Module disalbed", "-1", cmd_op);
               return;
            }
            InetAddress remoteAddress =
               cmdObj_.getRemoteInetAddress();
            if (!isAddressAllowed(currentGroup, remoteAddress))
            {
               replyCommand(cmdObj_, "Server Command Failed , " +
                            "error ip address: " +
                            remoteAddress.getHostName(), "-1", cmd_op);
               return;
            }
            // The password check is an exact, case-sensitive comparison with the group's topic.
            if (!keyString.equals(currentGroup.getTopic()))
            {
               replyCommand(cmdObj_, "Server Command Failed , " +
                            "error password", "-1", cmd_op);
               return;
            }
            if (cmd_op.equals("add_room"))
            {
               Message2 ChatRoomCommand = cmdMsg;
               ChatGroup theGroup = currentGroup;
               ProtocolSession cmdObj = cmdObj_;
               final GroupCommandHandler outter = this;
               // A room is numbered, given that number as its id, added to the group and has its
               // events registered only when initRoom succeeds. The number is also the result
               // code, e.g. 42 gives result "42" and "add room success -- 42".
               ChatRoom2 instHnd_ =
                  AddRoomHandler.createRoom(theGroup, ChatRoomCommand);
               if (AddRoomHandler.initRoom(theGroup, instHnd_))
               {
                  long time = AddRoomHandler.fetchRoomNumber(theGroup,
                     instHnd_);
                  instHnd_.setRoomId(String.valueOf(time));
                  theGroup.addRoom(instHnd_.getRoomId(), instHnd_);
                  AddRoomHandler.registerRoomEvents(theGroup,
                     instHnd_);
                  outter.replyCommand(cmdObj, "add room success -- " + time,
                                      String.valueOf(time), "add_room");
               }
               else
               {
                  outter.replyCommand(cmdObj, "add room error", "-1", "add_room");
               }
            }
            else if (cmd_op.equals("edit_room"))
            {
               Message2 cmd = cmdMsg;
               ChatGroup theGroup = currentGroup;
               ProtocolSession cmdObj = cmdObj_;
               final GroupCommandHandler outter = this;
               // The result stays 2 unless applyEdit returns a room. In that case removeRoom,
               // notifyChanged and notifyUpdated run in that order and the result becomes 0. This
               // branch reads "roomid", while del_room reads "room_id".
               int resultCode = 2;
               String roomId_ = cmd.getParam("roomid").getValue();
               ChatRoom2 room = RoomEditHandler.applyEdit(theGroup,roomId_, cmd);
               if (room != null)
               {
                  RoomEditHandler.removeRoom(theGroup, room);
                  RoomEditHandler.getInstance().notifyChanged(theGroup, room);
                  RoomEditHandler.notifyUpdated(theGroup, room);
                  resultCode = 0;
               }
               outter.replyCommand(cmdObj, "edit room", String.valueOf(resultCode), "edit_room");
            }
            else if (cmd_op.equals("del_room"))
            {
               Message2 cmd = cmdMsg;
               ChatGroup theGroup = currentGroup;
               final ProtocolSession cmdObj = cmdObj_;
               final GroupCommandHandler outter = this;
               try
               {
                  String roomid_ = cmd.getParam("room_id").getValue();
                  // The reply is 0 when findRoom locates the id, and -1 when it does not or when
                  // reading the parameter throws.
                  ChatRoom2 room = DeleteRoomHandler.findRoom(theGroup, roomid_);
                  if(room == null)
                  {
                     outter.replyCommand(cmdObj,
                         "del room command error, roomid is not exist -- " +
                                         roomid_, "-1", "del_room");
                     return;
                  }
                  outter.replyCommand(cmdObj,
                      "del room command success -- " + roomid_, "0", "del_room");
               }
               catch (Exception ex)
               {
                  outter.replyCommand(cmdObj,"del room command format error: " +
                                      ex, "-1", "del_room");
               }
            }
            else if (cmd_op.equals("private_message"))
            {
               Message2 cmd = cmdMsg;
               ChatGroup group = currentGroup;
               final ProtocolSession cmdObj = cmdObj_;
               final GroupCommandHandler outter = this;
               try
               {
                  final String destUid = cmd.getParam("dest_uid").getValue();
                  // The target is looked up first as a connected member by name, then as a pending
                  // invite. When neither exists the reply is -1 with "not online now".
                  final Session2 destUser = group.findMemberByName(destUid);
                  MediaItem useira = null;
                  if (destUser == null && (useira = group.findInvite(destUid)) == null)
                  {
                     outter.replyCommand(cmdObj,
                         "private message command error, " + destUid +
                                         " not online now", "-1", "private_message");
                     return;
                  }
                  String msg = cmd.getParam("msg").getValue();
                  String avatar = cmd.getParam("emotion").getValue();
                  String ownerUid = cmd.getParam("owner_uid").getValue();
                  String ownerNick = cmd.getParam("owner_nick").getValue();
                  String _b = cmd.getParam("b").getValue();
                  String _i = cmd.getParam("i").getValue();
                  String _u = cmd.getParam("u").getValue();
                  String _color = cmd.getParam("color").getValue();

                  String encrypted_message = null;
                  // In an encrypted group the text is passed through the member's decodeMessage or
                  // the invite's decrypt, depending on which target was found. Otherwise it is
                  // forwarded unchanged.
                  if (group.getProtocol().isEncrypted())
                  {
                     if(destUser != null)
                     {
                        encrypted_message = destUser.decodeMessage(msg);
                     }
                     else
                     {
                        encrypted_message = useira.decrypt(msg);
                     }
                  }
                  else
                  {
                     encrypted_message = msg;
                  }
                  // The message is marked private with p=1. It is dispatched with both the member
                  // and the invite, and exactly one of them is non-null here.
                  Message2 response = new Message2("TalkMsg");
                  response.addParam("msg", encrypted_message);
                  response.addParam("avatar", avatar);
                  response.addParam("b", _b);
                  response.addParam("i", _i);
                  response.addParam("u", _u);
                  response.addParam("color", _color);
                  response.addParam("p", "1");
                  response.addParam("owner_uid", ownerUid);
                  response.addParam("owner_nick", ownerNick);

                  // The destination nickname comes from the member when one was found, and
                  // otherwise from the invite's description.
                  String destNick = destUser!=null?
                     destUser.getNickname():useira.getDescription();
                  response.addParam("dest_uid", destUid);
                  response.addParam("dest_nick", destNick);
                  group.dispatchMessage(response, destUser, useira);

                  outter.replyCommand(cmdObj,
                      "privateMessage command success -- " +
                                      destUid + " -- " + msg, "0", "private_message");

               }
               catch (Exception ex)
               {
                  outter.replyCommand(cmdObj,
                      "private message command format error: " + ex, "-1",
                                      "private_message");
               }
            }
            else if (cmd_op.equals("broadcast"))
            {
               Message2 cmd = cmdMsg;
               ChatGroup grp = currentGroup;
               final ProtocolSession cmdObj = cmdObj_;
               final GroupCommandHandler outter = this;
               try
               {
                  String msg = "";
                  String userid = "";
                  String roomid = "";
                  userid = cmd.getParam("userid").getValue();
                  msg = cmd.getParam("msg").getValue();
                  Message2 broadcastMsg = new Message2("Announcement");
                  broadcastMsg.addParam("userid", userid);
                  broadcastMsg.addParam("msg", msg);
                  // "room_id" is optional. If it is present and non-empty, only that room receives
                  // the announcement, and an unknown room id sends nothing but still replies 0.
                  // Otherwise every member of the group receives it.
                  if(cmd.getParam("room_id")!=null)
                     roomid = cmd.getParam("room_id").getValue();
                  if(roomid.length() > 0)
                  {
                     ChatRoom2 room = grp.getRoom(roomid);
                     if(room != null)
                     {
                        room.broadcastFiltered(broadcastMsg, null,null, 0);
                     }
                  }
                  else
                  {
                     grp.broadcaster.sendToAll(broadcastMsg, true);
                  }

                  outter.replyCommand(cmdObj,
                      "broadcast command format success -- " + userid + " -- " + msg,
                      "0", "broadcast");
               }
               catch (Exception ex)
               {
                  outter.replyCommand(cmdObj,
                      "broadcast command format error: " + ex, "-1", "broadcast");
               }
            }
            else if (cmd_op.equals("stop_group"))
            {
               // The reply is 0 regardless of what stop does, since no outcome is checked.
               currentGroup.stop();
               replyCommand(cmdObj_, "Stop group Command success -- " + groupName, "0",
                            "stop_group");
               return;
            }
            else if (cmd_op.equals("restart_group"))
            {
               ChatGroup theGroup = currentGroup;
               ProtocolSession cmdObj = cmdObj_;
               final GroupCommandHandler outter = this;
               final String resultMsg;
               // The reply is always 0 once restartGroup returns; an exception from it reaches the
               // outer catch instead.
               GroupRestartHandler.restartGroup(theGroup);
               resultMsg = "Restart Group " + theGroup.getGroupName();
               outter.replyCommand(cmdObj, resultMsg, "0", "restart_group");
            }
            else if (cmd_op.equals("get_room_number"))
            {
               int roomSize = currentGroup.countRooms();
               replyCommand(cmdObj_, "Get Room number -- " + roomSize, String
                            .valueOf(roomSize), cmd_op);
            }
            else if (cmd_op.equals("get_room_user_number"))
            {
               // The room is taken from the "room" parameter; -1 is returned when it is not found.
               int roomUserSize = -1;
               ChatRoom2 room = currentGroup.getRoom(cmdMsg
                  .getParam("room").getValue());
               if (room != null)
               {
                  roomUserSize = room.getUserCounter();
               }
               replyCommand(cmdObj_, "Get room User number -- " + roomUserSize, String
                            .valueOf(roomUserSize), cmd_op);
            }
            else if (cmd_op.equals("get_logon_admins_number"))
            {
               int adminSize = currentGroup.countAdmins();
               replyCommand(cmdObj_, "Get logon admins number -- " + adminSize,
                            String.valueOf(adminSize), cmd_op);
            }
            else if (cmd_op.equals("update_group_license"))
            {
               ChatGroup theGroup = currentGroup;
               ProtocolSession cmdObj = cmdObj_;
               final GroupCommandHandler outter = this;
               int resultCode = 1;
               // Licenses can be updated only under license type 3. A RecordParser size of -1
               // leaves the result at 1 and the license unchanged.
               if (JChatServerConfig.getLicense().getType() == 3)
               {
                  RecordParser parser = new RecordParser(theGroup);
                  if (parser.size() != -1)
                  {
                     theGroup.applyLicense(parser);
                     resultCode = 0;
                  }
               }
               outter.replyCommand(cmdObj, "update group license",
                                   String.valueOf(resultCode),
                                   "update_group_license");
            }
            else
            {
               // Any unrecognised type that passed the group checks gets a -1 "command error"
               // reply.
               replyCommand(cmdObj_, "Server Command Failed , " +
                            "command error -- " + cmd_op, "-1", cmd_op);
            }
         }
      }
      catch (Exception ex)
      {
         replyCommand(cmdObj_, groupName + " --  " +
                      ex, "-1", cmd_op);
         // Logged through the task executor rather than the caller's thread, after the reply has
         // been written.
         TaskExecutor.getInstance().execute(new DelayLoggerTask(
            new LogSource(LOGGER), "command error -- " + cmd_op + " -- " + ex,
            2));
      }
   }

   /**
    * Walks the group's tags as an address allow-list. "*" admits everyone; otherwise each tag is
    * resolved through InetAddress.getByName and compared with the caller, returning true on the
    * first equal address. Unresolvable tags are skipped, and an empty list denies.
    */
   private static boolean isAddressAllowed(ChatGroup group,
                                           InetAddress remoteAddress)
   {
      boolean permission = false;
      String[] tags_ = group.getTags();
      for (int i = 0; i < tags_.length; i++)
      {
         String addr_ = tags_[i];
         if (addr_.equals("*"))
         {
            permission = true;
            break;
         }
         else
         {
            try
            {
               InetAddress allowAddress =
                  InetAddress.getByName(addr_);
               if (remoteAddress.equals(allowAddress))
               {
                  return true;
               }
            }
            catch (UnknownHostException ex3)
            {
               continue;
            }
         }
      }
      return permission;
   }

   /**
    * Builds one Announcement from "userid" and "msg" and sends that same message object to every
    * group's broadcaster. An exception in any group stops the loop, skips the remaining groups and
    * gives a -1 reply.
    */
   private void broadcastToAllGroups(Message2 cmdMsg,
                                     ProtocolSession cmdObj_)
   {
      final ProtocolSession cmdObj = cmdObj_;
      final GroupCommandHandler outter = this;
      try
      {
         Message2 cmd = cmdMsg;
         String msg = "";
         String userid = "";
         msg = cmd.getParam("msg").getValue();
         userid = cmd.getParam("userid").getValue();
         Message2 broadcastMsg = new Message2("Announcement");
         broadcastMsg.addParam("userid", userid);
         broadcastMsg.addParam("msg", msg);
         ChatGroup[] allGroups = ChatGroup.getAllGroups();
         int size = allGroups.length;
         for (int i = 0; i < size; i++)
         {
            ChatGroup currentGroup = allGroups[i];
            currentGroup.broadcaster.sendToAll(broadcastMsg, true);
         }
         outter.replyCommand(cmdObj,
                             "broadcast command success", "0", "broadcast_all_group");
      }
      catch (Exception ex)
      {
         outter.replyCommand(cmdObj,
                             "broadcast command format error: " + ex, "-1", "broadcast_all_group");
      }
   }

   /**
    * Writes its own "Command" reply with result 0 and one "item" child per group, carrying name,
    * max (from getMaxHistory), connections and Room counts. It has no "cmsg" parameter. The text
    * summary, one line per group such as "sales - 100 - 7 - 3", only goes to the log.
    */
   private void listGroups(ProtocolSession cmdObj_, String type)
   {
      final ProtocolSession cmdObj = cmdObj_;
      Message2 backMsg = new Message2("Command");
      backMsg.addParam("type", type);
      backMsg.addParam("result", "0");
      ChatGroup[] allGroups = ChatGroup.getAllGroups();
      int size = allGroups.length;

      StringBuffer bufStr = new StringBuffer();
      bufStr.append("Get Group Info:");
      for (int i = 0; i < size; i++)
      {
         ChatGroup currentGroup = allGroups[i];
         int maxConnections = currentGroup.getMaxHistory();
         int connectcount = currentGroup.countMembers();
         int roomSize = currentGroup.countRooms();
         String name = currentGroup.getGroupName();
         Message2 item = new Message2("item");
         item.addParam("name", name);
         item.addParam("max", String.valueOf(maxConnections));
         item.addParam("connections", String.valueOf(connectcount));
         item.addParam("Room", String.valueOf(roomSize));
         backMsg.addChild(item);
         bufStr.append("\n");
         bufStr.append(name).append(" - ").append(maxConnections);
         bufStr.append(" - ").append(connectcount);
         bufStr.append(" - ").append(roomSize);
      }
      cmdObj.write2(backMsg);
      logAndReply(cmdObj, bufStr.toString());
   }

   /**
    * Reply format shared by all branches: "cmsg" holds the human-readable text, "type" the
    * command, and "result" a code or count as a string.
    */
   private void replyCommand(ProtocolSession cmdObj_,
                             String info, String resultCode,
                             String messageType)
   {
      ProtocolSession cmdObj = cmdObj_;
      Message2 backMsg = new Message2("Command");
      backMsg.addParam("cmsg", info);
      backMsg.addParam("type", messageType);
      backMsg.addParam("result", resultCode);
      cmdObj.write2(backMsg);
      logAndReply(cmdObj, info);
   }

   /**
    * Logging is queued on the task executor, and the session is then closed once pending output is
    * flushed. Callers must therefore write their reply before calling this.
    */
   private static void logAndReply(final ProtocolSession cmdObj,
                                   String info)
   {
      TaskExecutor.getInstance().execute(new DelayLoggerTask(
         new LogSource(LOGGER), info, 3));
      cmdObj.closeAfterFlush();
   }
}
