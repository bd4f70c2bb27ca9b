/*
 * Returns a logged-in user's group logs, filtered by optional start time, end time and keywords,
 * as gl children on a copy of the request. A session whose user is not logged in is handed to
 * ClientModes.onDisconnect. One shared instance serves all requests.
 */
package unnamed;

import com.alsara.jchat.metadata.GroupLog;

import java.util.ArrayList;

public final class GroupLogHandler extends LikePatternBuilder {

  private static final GroupLogHandler instance = new GroupLogHandler();

  public static GroupLogHandler getInstance() {
    return instance;
  }

  private GroupLogHandler() { }

  public final void handle(ProtocolSession session, Object message) {
    Message2 request = (Message2) message;
    Session2 user;
    if ((user = this.findUser(session, message)) != null) {
      if (user.isLoggedIn()) {
        ChatGroup group = user.getContext();
        Marker query = new Marker();
        if (request.getParam("st") != null) {
          // st and et are parsed as long values after trimming. Keywords are set only when the
          // trimmed text is non-empty, converted with toLikePattern.
          query.setStartTime(Long.parseLong(request.getParam("st").getValue().trim()));
        }
        if (request.getParam("et") != null) {
          query.setEndTime(Long.parseLong(request.getParam("et").getValue().trim()));
        }
        String keywords;
        if (request.getParam("mkw") != null && (keywords = request.getParam("mkw").getValue().trim()).length() > 0) {
          query.setKeywords(toLikePattern(keywords));
        }
        ArrayList logs = group.getServerLink().getGroupLogs(query);

        Message2 reply = request.clone();

        for (GroupLog log : (ArrayList<GroupLog>) logs) {
          Message2 entry = new Message2("gl");
          entry.addParam("dt", String.valueOf(log.getDateTime()));
          // dt is always written; m is omitted for an empty message.
          if (log.getMessage().length() > 0) {
            entry.addParam("m", log.getMessage());
          }
          reply.addChild(entry);
        }

        user.getProtocolSession().send(reply);
      } else {
        ClientModes.onDisconnect(session);
      }
    }
  }
}
