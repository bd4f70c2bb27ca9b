package unnamed;

import com.alsara.jchat.metadata.GroupLog;

import java.util.ArrayList;

public final class GroupLogHandler extends AbstractRequestHandler {

  /**
   * Single shared instance. The constructor is private.
   */
  private static final GroupLogHandler instance = new GroupLogHandler();

  public static GroupLogHandler getInstance() {
    return instance;
  }

  private GroupLogHandler() { }

  /**
   * Replies with a copy of the request holding one "gl" child per log entry, or disconnects a
   * session that is not logged in.
   */
  public final void handle(ProtocolSession session, Object message) {
    Message2 request = (Message2) message;
    Session2 user;
    if ((user = this.findUser(session, message)) != null) {
      if (user.isLoggedIn()) {
        ChatGroup group = user.getGroup();
        Marker query = new Marker();
        if (request.getAttribute("st") != null) {
          // A non-numeric "st" or "et" throws NumberFormatException out of handle.
          query.setStartTime(Long.parseLong(request.getAttribute("st").getValue().trim()));
        }
        if (request.getAttribute("et") != null) {
          query.setEndTime(Long.parseLong(request.getAttribute("et").getValue().trim()));
        }
        String keywords;
        // Keywords apply only when non-blank after trimming.
        if (request.getAttribute("mkw") != null && (keywords = request.getAttribute("mkw").getValue().trim()).length() > 0) {
          query.setKeywords(parseKeywords(keywords));
        }
        ArrayList logs = group.getStore().queryLogs(query);

        Message2 reply = request.clone();

        for (GroupLog log : (ArrayList<GroupLog>) logs) {
          Message2 entry = new Message2("gl");
          entry.setAttribute("dt", String.valueOf(log.getDateTime()));
          // An empty message leaves out "m".
          if (log.getMessage().length() > 0) {
            entry.setAttribute("m", log.getMessage());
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
