/*
 * Answers a client's search of the message log. It first finds the user and checks the login; a
 * session that is not logged in is disconnected. Each optional request parameter then fills a
 * MessageLogQuery, and parameters absent from the request leave the query's own defaults in place.
 * The room's server link runs the query. Each returned entry becomes an "ml" child appended to a
 * copy of the request, and that copy is written back to the same user.
 */
package unnamed;

import com.alsara.jchat.metadata.MessageLog;

import java.util.ArrayList;

/**
 * Handler class for SearchMessageLog command.
 * Searches the message log with the given parameters and replies with the matches.
 */
public final class SearchMessageLogHandler extends LikePatternBuilder {
  /**
   * The class declares no instance fields, so this one shared instance serves every session.
   */
  private static final SearchMessageLogHandler instance = new SearchMessageLogHandler();

  /**
   * Returns a singleton instance of the SearchMessageLogHandler class.
   * @return A singleton instance.
   */
  public static SearchMessageLogHandler getInstance() {
    return instance;
  }

  /**
   * Private constructor protects singleton instance creation.
   */
  private SearchMessageLogHandler() {}

  /**
   * Handles the client command inside a SearchMessageLog message.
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
    MessageLogQuery query = new MessageLogQuery();
    if (element.getParam("rid") != null) {
      String roomId = element.getParam("rid").getValue().trim();
      query.setRoomId(roomId);
    }
    if (element.getParam("st") != null) {
      String v = element.getParam("st").getValue().trim();
      // A non-numeric or empty value makes Long.parseLong throw NumberFormatException, which
      // leaves handle before any reply is written.
      long realValue = Long.parseLong(v);
      query.setStartTime(realValue);
    }
    if (element.getParam("et") != null) {
      String v = element.getParam("et").getValue().trim();
      long realValue = Long.parseLong(v);
      query.setEndTime(realValue);
    }
    if (element.getParam("mtl") != null) {
      // Only the whole value is trimmed before splitting, so "1, 3" adds the types "1" and " 3",
      // keeping the leading space.
      String[] types = element.getParam("mtl").getValue().trim().split(",");
      for (int i = 0; i < types.length; i++) {
        query.addMessageType(types[i]);
      }
    }
    if (element.getParam("fu") != null) {
      String fromUserName = element.getParam("fu").getValue().trim();
      query.setFromUserName(fromUserName);
    }
    if (element.getParam("fuip") != null) {
      String fromUserIp = element.getParam("fuip").getValue().trim();
      query.setFromUserIp(fromUserIp);
    }
    if (element.getParam("tu") != null) {
      String toUserName = element.getParam("tu").getValue().trim();
      query.setToUserName(toUserName);
    }
    if (element.getParam("tuip") != null) {
      String toUserIp = element.getParam("tuip").getValue().trim();
      query.setToUserIp(toUserIp);
    }
    if (element.getParam("mkw") != null) {
      String keyword = element.getParam("mkw").getValue().trim();
      // A keyword that is empty after trimming adds no keyword filter to the query.
      if (keyword.length() > 0) {
        // toLikePattern comes from LikePatternBuilder, the superclass, and turns the plain keyword
        // into the pattern the query expects.
        keyword = this.toLikePattern(keyword);
        query.setMessageKeyword(keyword);
      }
    }
    ArrayList<MessageLog> messages = room.getServerLink().getMessageLogs(query);
    // The reply keeps the request's name and parameters and gains one child per matching log
    // entry; with no matches it goes back unchanged.
    Message2 context = ((Message2) xml).clone();
    for (MessageLog msg : messages) {
      // build the result XmlElement
      Message2 node = new Message2("ml");
      node.addParam("dt", String.valueOf(msg.getDateTime()));
      node.addParam("rid", msg.getRoomId());
      node.addParam("mt", String.valueOf(msg.getMessageType()));
      // Empty name, nickname, IP or message fields are left off the node rather than sent as empty
      // attributes; each getter is called with length(), so it must not return null.
      if (msg.getFromUserName().length() > 0) {
        node.addParam("fun", msg.getFromUserName());
      }
      if (msg.getFromUserNickName().length() > 0) {
        node.addParam("funk", msg.getFromUserNickName());
      }
      if (msg.getFromUserIp().length() > 0) {
        node.addParam("fuip", msg.getFromUserIp());
      }
      if (msg.getToUserName().length() > 0) {
        node.addParam("tun", msg.getToUserName());
      }
      if (msg.getToUserNickName().length() > 0) {
        node.addParam("tunk", msg.getToUserNickName());
      }
      if (msg.getToUserIp().length() > 0) {
        node.addParam("tuip", msg.getToUserIp());
      }
      if (msg.getMessage().length() > 0) {
        node.addParam("m", msg.getMessage());
      }
      context.addChild(node);
    }
    user.getMessageListener().write2(context);
  }

}
