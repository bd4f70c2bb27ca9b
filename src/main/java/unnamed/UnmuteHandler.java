package unnamed;

import java.util.ArrayList;

/**
 * Handler class for the UnmuteUser command.
 */
public final class UnmuteHandler extends AbstractRequestHandler {
  private static String[] unmuteResults = { "UNMUTE_SUCCESS", "UNMUTE_ERROR" };
  /**
   * Handles the client command inside a UnmuteUser message.
   * @param session
   * @param xml
   */
  public final void handle(ProtocolSession session, Object xml) {
    Message2 element = (Message2) xml;
    Session2 user = findUser(session, xml);
    if (user == null) {
      return;
    }
    if (!user.isLoggedIn()) {
      ClientModes.onDisconnect(session);
      return;
    }
    ChatGroup room = user.getContext();
    if (!room.getMuteConfig().isEnabled()) {
      return;
    }
    ChatRoom2 policy = user.getAccessPolicy();
    if (policy == null) {
      return;
    }
    // 0 = success, 1 = error
    int result = 1;
    Message2 response = element.clone();
    String targetUserName = element.getParam("un").getValue();
    BanRecord unbanned = new BanRecord();
    unbanned.setUsername(targetUserName);
    Session2 targetUser = policy.getUserByName(targetUserName);
    ArrayList<Session2> secondaryList = null;
    NumericRange targetAc = null;
    if (targetUser != null) {
      targetAc = new NumericRange(targetUser.getName(), null, targetUser.getSessionId());
      // if target is member of the room
      if (policy.isInHistory(targetAc)) {
        if (user.isAdmin()) { // admin can always unmute members
          result = 0;
        } else {
          // moderators can't unmute admins or other moderators
          if (policy.isModerator(user) && !targetUser.isAdmin() && !policy.isModerator(targetUser)) {
            result = 0;
          }
        }
      }
    }
    response.addParam("op", user.getNickname());
    response.addParam("r", String.valueOf(result));
    if (result == 0) {
      // if target is still online
      if (targetUser != null) {
        targetUser.setMultiTalk(false);
        secondaryList = policy.findUsers(targetUser.getSessionId(), targetUser.getName());
      }
      // unmute target
      policy.removeMember(targetAc);
      // send response to all room members
      policy.broadcastFiltered(response, null, null, 0);
      if (secondaryList != null) {
        secondaryList.remove(targetUser);
        for (Session2 secondaryUser : secondaryList) {
          if (secondaryUser.isAdmin()) {
            secondaryUser.setMultiTalk(false);
            Message2 secondary = response.clone();
            secondary.addParam("un", secondaryUser.getName());
            secondary.addParam("unk", secondaryUser.getNickname());
            policy.broadcastFiltered(secondary, null, null, 0);
          }
        }
      }
    }
    else {
      // respond back to the operator
      user.getMessageListener().write2(response);
    }
    // do log
    room.log(user.getName()
        + "[ip: " + user.getClientName()
        + "] unmute " + unbanned
        + " -- " + unmuteResults[result]);
  }
}
