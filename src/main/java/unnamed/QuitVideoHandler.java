package unnamed;

/**
 * Handler class for the QuitVideo command.
 */
public final class QuitVideoHandler extends AbstractClientCommand {
  /**
   * Handles the client command inside a QuitVideo message.
   * @param session
   * @param xml
   */
  public final void handle(ProtocolSession session, Object xml) {
    XmlElement element = (XmlElement) xml;
    ChatUser user = findUser(session, xml);
    if (user == null) {
      return;
    }

    if (!user.isLoggedIn()) {
      ClientKicker.kick(session);
      return;
    }
    ChatGroup room = user.getContext();
    String tar_vn = element.getParam("vn").getValue();
    String tar_cn = element.getParam("cn").getValue();

    ChatUser quitUser = room.findMemberByName(tar_vn);
    if (quitUser != null) {
      boolean isTagExist = quitUser.removeTag(tar_cn);
      if (isTagExist) {
        // tag existed, notify that user
        XmlElement selfInfo = new XmlElement("QuitVideo");
        selfInfo.addParam("n", tar_cn);
        quitUser.getMessageListener().write2(selfInfo);
      }
    }
  }
}
