/*
 * Posts a styled RobotMessage from an HTTP request into one room of a chat group. Missing
 * parameters take defaults; then group, text, client host and room are checked in that order.
 * Failed checks reply with ZERO_BUFFER content or, for a disallowed host, a forbidden response; a
 * completed broadcast replies with ONE_BUFFER content.
 */
package unnamed;

import com.alsara.core.http.HttpSession;

import org.apache.asyncweb.common.DefaultHttpResponse;
import org.apache.asyncweb.common.HttpRequest;

public final class RobotMessageServlet extends AbstractHttpHandler {

	public final void handle(ProtocolSession session, Object message) {
		HttpSession hs = (HttpSession) session;
		HttpRequest hreq = (HttpRequest) message;
		DefaultHttpResponse hres = new DefaultHttpResponse();

		String groupName = "default";
		String roomid = "1";
		String msg = "";
		boolean b = true;
		boolean u = false;
		boolean i = false;
		int fontSize = 12;
		String color = "0x346AA0";
		
		try {
			if (hreq.getParameter("group") != null) {
				groupName = hreq.getParameter("group").trim();
			}
			if (hreq.getParameter("roomid") != null) {
				roomid = hreq.getParameter("roomid").trim();
			}
			if (hreq.getParameter("msg") != null) {
				msg = hreq.getParameter("msg").trim().trim();
			}
			if (hreq.getParameter("b") != null) {
				// Only "1" in any letter case turns a flag on, so b=yes clears the default true.
				b = hreq.getParameter("b").trim().equalsIgnoreCase("1");
			}
			if (hreq.getParameter("u") != null) {
				u = hreq.getParameter("u").trim().equalsIgnoreCase("1");
			}
			if (hreq.getParameter("i") != null) {
				i = hreq.getParameter("i").trim().equalsIgnoreCase("1");
			}
			if (hreq.getParameter("fontsize") != null) {
				String fontSizeStr = hreq.getParameter("fontsize").trim();
				try {
					fontSize = Integer.parseInt(fontSizeStr);
				} catch (Exception e) {
					// A non-numeric size such as "abc" falls back to 12.
					fontSize = 12;
				}
			}
			if (hreq.getParameter("color") != null) {
				color = hreq.getParameter("color").trim();
			}
			
			ChatGroup group = ChatGroup.getGroup(groupName);
			if (group == null) {
				writeHtmlResponse(hs, hreq, hres, ZERO_BUFFER.duplicate());
				return;
			}
			// Text is checked before the host, so a disallowed host sending empty text gets the
			// ZERO_BUFFER reply, not forbidden.
			if (msg.length() <= 0) {
				writeHtmlResponse(hs, hreq, hres, ZERO_BUFFER.duplicate());
				return;
			}
			if (!isAllowedHost(hs, group)) {
				sendForbidden(hs, hreq, hres);
				return;
			}
			
			ChatRoom2 room = group.getRoom(roomid);
			if (room == null) {
				writeHtmlResponse(hs, hreq, hres, ZERO_BUFFER.duplicate());
				return;
			}

			Message2 msg2 = new Message2("RobotMessage");
			msg2.addParam("msg", msg);
			msg2.addParam("b", (b ? "1" : "0"));
			msg2.addParam("u", (u ? "1" : "0"));
			msg2.addParam("i", (i ? "1" : "0"));
			msg2.addParam("c", color);
			msg2.addParam("s", String.valueOf(fontSize));
			room.broadcastFiltered(msg2, null, null, 0);

			writeHtmlResponse(hs, hreq, hres, ONE_BUFFER
					.duplicate());
		} finally {
			// The session is released on every path, including the early returns and any
			// exception.
			hs.release();
		}
	}
}
