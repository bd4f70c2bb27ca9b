package unnamed;

/**
 * Handler class for the RequestMyVideoList command.
 */
public final class RequestMyVideoListHandler extends AbstractClientCommand {
  /**
   * Handles the client command inside a RequestMyVideoList message.
   * @param session
   * @param xml
   */
  public final void handle(ProtocolSession session, Object xml) {
    ChatUser user = findUser(session, xml);
    if (user == null) {
      return;
    }

    if (!user.isLoggedIn()) {
      ClientKicker.kick(session);
      return;
    }
    // get my User Media List
    String[] mml = user.getTags();

    // construct the video list xml for this frame
    XmlElement response = new XmlElement("RequestMyVideoList");
    for (int i = 0; i < mml.length; i++) {
      String channel = mml[i];
      XmlElement selfInfo = new XmlElement("User");
      selfInfo.setValue(channel);
      response.addChild(selfInfo);
    }
    // send the video xml
    user.getMessageListener().write2(response);
  }
}
