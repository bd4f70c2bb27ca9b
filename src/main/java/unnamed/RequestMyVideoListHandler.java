package unnamed;

/**
 * Handler class for the RequestMyVideoList command.
 */
public final class RequestMyVideoListHandler extends AbstractRequestHandler {
  /**
   * Handles the client command inside a RequestMyVideoList message.
   * @param session
   * @param xml
   */
  public final void handle(ProtocolSession session, Object xml) {
    Session2 user = findUser(session, xml);
    if (user == null) {
      return;
    }

    if (!user.isLoggedIn()) {
      ClientModes.onDisconnect(session);
      return;
    }
    // get my User Media List
    String[] mml = user.getTags();

    // construct the video list xml for this frame
    Message2 response = new Message2("RequestMyVideoList");
    for (int i = 0; i < mml.length; i++) {
      String channel = mml[i];
      Message2 selfInfo = new Message2("User");
      selfInfo.setValue(channel);
      response.addChild(selfInfo);
    }
    // send the video xml
    user.getMessageListener().write2(response);
  }
}
