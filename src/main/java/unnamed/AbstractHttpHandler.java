/*
 * Shared base for HTTP handlers. One helper decides from a group's host list whether the remote
 * client may go on; the other sends a complete 200 HTML reply with no-cache headers on the
 * session.
 */
package unnamed;

import java.net.InetAddress;

import com.alsara.core.http.HttpSession;

import org.apache.asyncweb.common.HttpRequest;
import org.apache.asyncweb.common.HttpResponseStatus;
import org.apache.asyncweb.common.MutableHttpResponse;
import org.apache.mina.common.IoBuffer;

public abstract class AbstractHttpHandler extends AbstractDataApiHandler {

  /**
   * Any entry from getBannedNames admits the caller. A "*" entry admits any address; otherwise
   * each entry is resolved and compared with the remote address. Entries that fail to resolve are
   * skipped, and an empty list returns false.
   */
  protected static boolean isAllowedHost(HttpSession http, ChatGroup hostInfo) {
    boolean allowed = false;
    InetAddress address = http.getRemoteAddress();
 
    String [] list = hostInfo.getBannedNames();
    for (int loop = 0; loop < list.length; ++loop) {
      String hostname = list[loop];
      if (hostname.equals("*")) {
        allowed = true;
        break;
      } else {
        try {
          InetAddress ip = InetAddress.getByName(hostname);

          if (address.equals(ip)) {
            allowed = true;
            break;
          }
        } catch (Exception e) {
          ;
        }
      }
    }

    return allowed;
  }

  protected final void writeHtmlResponse(HttpSession http, HttpRequest request, MutableHttpResponse response,
      IoBuffer content) {
    registry.setNoCacheHeaders(response);
    response.setHeader("Content-Type", "text/html");
    response.setStatus(HttpResponseStatus.OK);
    response.setContent(content);
    http.write(response);
  }
}
