package unnamed;

/**
 * Handler class for the QuitVideo command.
 */
public final class QuitVideoHandler extends AbstractRequestHandler {
  /**
   * Handles the client command inside a QuitVideo message.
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
    String tar_vn = element.getParam("vn").getValue();
    String tar_cn = element.getParam("cn").getValue();

    Session2 quitUser = room.findMemberByName(tar_vn);
    if (quitUser != null) {
      boolean isTagExist = quitUser.removeTag(tar_cn);
      if (isTagExist) {
        // tag existed, notify that user
        Message2 selfInfo = new Message2("QuitVideo");
        selfInfo.addParam("n", tar_cn);
        quitUser.getMessageListener().write2(selfInfo);
      }
    }
  }
}
