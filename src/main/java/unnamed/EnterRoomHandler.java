/*
 * Handles a client's request to enter a room. It first checks that the sender is a logged-in user
 * who is already in some room, then resolves the room in the user's group. It adds the user
 * through ChatRoom2.addUser and answers with a CRoom message carrying the result code. On success
 * the reply lists up to 50 members, and the rest follow as EnterRoomList pages of 50 queued on the
 * group as MessageSender requests. For groups with a level above 0, the room's recent messages
 * then follow as one queued QueueMessage.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

import org.apache.log4j.Logger;

/**
 * The handler managing enter room.
 * 
 */
public class EnterRoomHandler extends AbstractRequestHandler {

  private static Logger log = Logger.getLogger(EnterRoomHandler.class);

  public final void handle(ProtocolSession connection, Object data) {
    Message2 request = (Message2) data;
    Session2 user;

    // A null user ends the request here, with no reply from this method.
    if ((user = findUser(connection, data)) == null) {
      return;
    }

    // A session whose user is not logged in is dropped.
    if (!user.isLoggedIn()) {
      ClientModes.onDisconnect(connection);
      return;
    }

    ChatGroup chatGroup = user.getContext();
    ChatRoom2 currentRoom = null;
    int resultCode;
    String roomId;
    String cipherKey = "";

    // Any failure reading the room parameter, such as its absence, is logged and ends the request
    // without a reply.
    try {
      roomId = request.getParam("room").getValue();
    } catch (Exception ex) {
      TaskExecutor.getInstance().execute(
          new DelayLoggerTask(new LogSource(log), "error room info: " + ex, 2));
      return;
    }

    String password = "";
    if (request.getParam("pwd") != null) {
      password = request.getParam("pwd").getValue();
    }

    // Invisible entry is honoured only for admins, and only when the value is exactly "1".
    boolean invisible = false;
    if (user.isAdmin() && request.getParam("invisible") != null) {
      if (request.getParam("invisible").getValue().equals("1")) {
        invisible = true;
      }
    }

    // The presence value is applied before the room checks, so it stays set even when entry fails
    // later.
    if (request.getParam("ps") != null) {
      user.setPresence(request.getParam("ps").getValue());
    }

    // Entering a room needs the user to be in one already; otherwise this is logged at level 0 and
    // nothing is sent.
    if ((currentRoom = user.getAccessPolicy()) == null) {
      TaskExecutor.getInstance().execute(
          new DelayLoggerTask(new LogSource(log), "user haven't loggin any room, change room error",
              0));
      return;
    }

    // The room is looked up by group name and requested id; once found, roomId takes the room's
    // own id for every later message.
    ChatRoom2 room = JChatServerConfig.getHandler().lookupRecord(chatGroup.getGroupName(), roomId);

    if (room != null) {
      roomId = room.getRoomId();
      // When isSelf rejects the room's access rules, the client gets a DS message with the group
      // name, the room id and the rules as a child. It is then disconnected without entering.
      if (!JChatServerConfig.getHandler().isSelf(room.getAccessRules())) {
        Message2 result = new Message2("DS");

        /**
         * 増加ChatGroup報文
         */
        result.addParam("gn", chatGroup.getGroupName());

        /**
         * 増加rid報文
         */
        result.addParam("rid", roomId);

        /**
         * 生成業務規律XML
         */
        Message2 roomRules = JChatServerConfig.getHandler().toStatusEvent(room.getAccessRules());

        result.addChild(roomRules);

        connection.write2(result);
        ClientModes.onDisconnect(connection);
        return;
      }
    }

    // An unknown room is only logged; the client gets no answer.
    if (room == null) {
      TaskExecutor.getInstance().execute(
          new DelayLoggerTask(new LogSource(log), "room not found: " + roomId, 2));
      return;
    }

    user.touch();

    // The result code decides the reply. Code 10 closes the session and code 0 is a full entry;
    // any other code yields a CRoom with only id, ct and result.
    HandlerResult result = room.addUser(user, password, invisible, true);
    Message2 entryResult = null;
    Message2 entryNotice = null;
    
    resultCode = result.getCode();
    entryResult = result.getResponse();
    entryNotice = result.getNotice();
    long time = System.currentTimeMillis();
    Message2 root = new Message2("CRoom");

    root.addParam("id", roomId);
    root.addParam("ct", String.valueOf(time));

    root.addParam("result", String.valueOf(resultCode));
    Session2[] snapshot = null;
    int length = 0;

    // Code 10 writes one of two prebuilt ClientModes messages, chosen by whether the group's join
    // mode is 5, then closes the session without sending a CRoom.
    if (resultCode == 10) {
      Message2 message = null;
      if (chatGroup.getDefaultPolicy().getJoinConfig().getJoinMode() == 5) {
        message = ClientModes.typedModeFour;
      } else {
        message = ClientModes.modeFour;
      }

      user.getMessageListener().write2(message);
      ProtocolSession session = connection;
      session.close(0);

      return;
    } else if (resultCode == 0) {
      root.addParam("count", String.valueOf(room.getUserCounter()));
      root.addParam("passMessage", room.isPassAllMessage() ? "true" : "false");
      root.addParam("name", room.getName());
      root.addParam("em", room.getMediaHandler().isEnabled() ? "1" : "0");

      // With encryption on, the room key is sent as k after passing through user.decodeMessage,
      // and the log line never shows it.
      if (chatGroup.getProtocol().isEncryptionEnabled()) {
        cipherKey = room.getCipherKey();
        if (JChatServerConfig.logMode != 3) {
          TaskExecutor.getInstance().execute(
              new DelayLoggerTask(new LogSource(log), "room " + room.getName() + " key: [hidden]", 3));
        }

        root.addParam("k", user.decodeMessage(cipherKey));
      }

      // childrens
      if (user.getChatMode() != JChatServerConfig.modeCommon) {
        snapshot = room.getUsers();
        length = snapshot.length;

        int dataSize = length;

        if (length > 50) {
          dataSize = 50;

          user.setVerified(false);
        } else {
          user.setVerified(chatGroup.getLevel() <= 0);
          root.addParam("e", "1");
        }

        // Forwarded sessions are skipped but still use up slots of the 50, so the first message
        // can hold fewer than 50 members.
        for (int index = 0; index < dataSize; index++) {
          Session2 worker = snapshot[index];
          
          /**
           * 転送の場合、userインフォメーションを送信しない
           */
          if(worker.isForwarded()){
        	  continue;
          }

          // When selectNode returns null or throws for a member, that member is left out and the
          // loop goes on.
          try {
            Message2 module = worker.selectNode(user);

            if (module != null) {
              root.addChild(module);
            }
          } catch (Exception exception) {
            ;
          }
        }
      } else {
        user.setVerified(true);
      }

      // The entry event is logged only for a successful entry.
      chatGroup.router.logEvent(user, 5);
    }

    // The CRoom reply goes out before the broadcast and before any queued pages, so the client
    // sees its own result first.
    user.getMessageListener().write2(root);

    try {
      // The entry broadcast is sent whenever addUser supplied both a response and a notice,
      // whatever the result code.
      if (entryResult != null && entryNotice != null) {
        room.broadcastFiltered(entryResult, user.getMessageListener(), entryNotice, 0);
      }

      // Common-mode users and failed entries stop here.
      if (user.getChatMode() == JChatServerConfig.modeCommon) {
        return;
      }

      if (resultCode != 0) {
        return;
      }

      long sendTime = System.currentTimeMillis();

      if (length > 50) {
        // Pages cover the members from index 50 on. With 120 members, ceil(70 / 50.0) = 2 pages
        // hold indices 50–99 and 100–119. Each page carries the page count in s and the same time
        // as CRoom in ct, and only the last page has e=1.
        int paginations = (int) Math.ceil((double) (length - 50) / 50);
        int navIndex = 50;

        for (int page = 0; page < paginations; page++) {
          root = new Message2("EnterRoomList");

          if (page == paginations - 1) {
            root.addParam("e", "1");
          }

          root.addParam("id", room.getRoomId());
          root.addParam("ct", String.valueOf(time));
          root.addParam("s", String.valueOf(paginations));

          // Forwarded members are skipped yet still advance navIndex, so a page may hold fewer
          // than 50 nodes.
          for (int i = 0; i < 50 && navIndex < length; i++) {
            Session2 entry = snapshot[navIndex++];

            /**
             * 転送の場合、userインフォメーションを送信しない
             */
            if(entry.isForwarded()){
              continue;
            }
            
            try {
              Message2 object = entry.selectNode(user);

              if (object != null) {
                root.addChild(object);
              }
            } catch (Exception exception) {
              ;
            }
          }

          MessageSender worker;

          // Only the last page of a group with level 0 or below gets the extra true argument;
          // those groups return before the recent-message step.
          if (page >= paginations - 1 && chatGroup.getLevel() <= 0) {
            worker = new MessageSender(user, roomId, chatGroup.nextId(), root, sendTime,
                user.getMessageListener(), true);
          } else {
            worker = new MessageSender(user, roomId, chatGroup.nextId(), root, sendTime,
                user.getMessageListener());
          }

          chatGroup.addPendingRequest(worker);
        }
      }

      // Recent messages are queued only for groups with a level above 0.
      if (chatGroup.getLevel() <= 0) {
        return;
      }

      // The room's recent messages are cloned into one QueueMessage and queued with the true
      // argument; when there are none, the user is verified at once.
      Message2 message[] = room.getRecentMessages();
      length = message.length;

      if (length > 0) {
        Message2 object = new Message2("QueueMessage");

        object.addParam("id", room.getRoomId());

        for (int page = 0; page < length; page++) {
          object.addChild(message[page].clone());
        }

        chatGroup.addPendingRequest(new MessageSender(user, roomId, chatGroup.nextId(), object,
            sendTime, user.getMessageListener(), true));
      } else {
        user.setVerified(true);
      }
    } catch (Exception exception) {
      TaskExecutor.getInstance().execute(
          new DelayLoggerTask(new LogSource(log), "error enter room: " + exception, 2));
    }
  }

}
