/*
 * Runs an HTTP request against one chat group, choosing the group from the group parameter, or
 * default when that parameter is absent. An unknown group gets a not-found response, and an
 * address the group disallows gets a forbidden response. Only an allowed request reaches the
 * subclass's process. The connection is released in every case, even when process throws.
 */
package unnamed;

import com.alsara.core.http.HttpSession;
import org.apache.asyncweb.common.DefaultHttpResponse;
import org.apache.asyncweb.common.HttpRequest;
import org.apache.asyncweb.common.MutableHttpResponse;

public abstract class GroupHttpHandler extends IpAccessFilter {

  public final void handle(ProtocolSession session, Object message) {
    HttpSession connection = (HttpSession) session;
    HttpRequest request = (HttpRequest) message;
    DefaultHttpResponse response = new DefaultHttpResponse();
    String groupName = "default";

    try {
      if (request.getParameter("group") != null) {
        groupName = request.getParameter("group").trim();
      }

      ChatGroup group;
      if ((group = ChatGroup.getGroup(groupName)) != null) {
        if (this.isAddressAllowed(connection, group)) {
          this.process(connection, request, response, group);
        } else {
          sendForbidden(connection, request, response);
        }
      } else {
        sendNotFound(connection, request, response);
      }
    } finally {
      connection.release();
    }
  }

  protected abstract void process(HttpSession connection, HttpRequest request, MutableHttpResponse response, ChatGroup group);

}
