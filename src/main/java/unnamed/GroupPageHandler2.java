/*
 * Restarts the chat group named by the HTTP 'group' parameter, or 'default' when the parameter is
 * absent. It answers with ONE_BUFFER when GroupRestartHandler.restartGroup succeeds and
 * ZERO_BUFFER otherwise. Unknown groups get not-found and disallowed hosts get forbidden.
 */
package unnamed;

import org.apache.asyncweb.common.DefaultHttpResponse;
import org.apache.asyncweb.common.HttpRequest;

import com.alsara.core.http.HttpSession;

/**
 * This handler serves the page of the group named by the 'group' request parameter.
 */
public final class GroupPageHandler2 extends AbstractHttpHandler {

    /**
     * {@inheritDoc}
     */
    public final void handle(final ProtocolSession session, final Object message) {

        HttpSession connection = (HttpSession) session;
        HttpRequest request = (HttpRequest) message;
        DefaultHttpResponse response = new DefaultHttpResponse();

        String groupName = "default";

        try {
            if ((request.getParameter("group")) != null) {
                // The value is trimmed, so ' lobby ' looks up 'lobby'.
                groupName = request.getParameter("group").trim();
            }
            ChatGroup group = ChatGroup.getGroup(groupName);

            // the group is not found.
            if (null == group) {
                sendNotFound(connection, request, response);
                return;
            }

            // make sure the host is allowed.
            if (!isAllowedHost(connection, group)) {
                sendForbidden(connection, request, response);
                return;
            }

            if (GroupRestartHandler.restartGroup(group)) {
                // duplicate gives this response its own position and limit over the shared
                // constant buffer.
                writeHtmlResponse(connection, request, response, ONE_BUFFER.duplicate());
            } else {
                writeHtmlResponse(connection, request, response, ZERO_BUFFER.duplicate());
            }
        } finally {
            // On every path, including not-found, forbidden and exceptions, the connection closes
            // once the response is flushed.
            connection.closeAfterFlush();
        }
    }
}
