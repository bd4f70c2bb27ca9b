/*
 * Base for HTTP handlers that act on one chat room. It reads "group" (default "default") and
 * "roomid" (default "1"), answers not-found for an unknown group or room and forbidden for a
 * disallowed client address, and otherwise passes the room to the subclass's handleRoom. The
 * connection is released in a finally block once handleRoom returns.
 */
package unnamed;

import org.apache.asyncweb.common.DefaultHttpResponse;
import org.apache.asyncweb.common.HttpRequest;
import org.apache.asyncweb.common.MutableHttpResponse;

import com.alsara.core.http.HttpSession;

public abstract class RoomHttpHandler extends IpAccessFilter {

	public RoomHttpHandler() {
	}

	public final void handle(final ProtocolSession conn, final Object obj) {
		HttpSession hconn = (HttpSession) conn;
		HttpRequest req = (HttpRequest) obj;

		final DefaultHttpResponse res = new DefaultHttpResponse();

		String svrName = "default";
		String roomid = "1";

		try {
			if (req.getParameter("group") != null) {
				svrName = req.getParameter("group").trim();
			}

			if (req.getParameter("roomid") != null) {
				roomid = req.getParameter("roomid").trim();
			}

			ChatGroup svr = ChatGroup.getGroup(svrName);
			if (svr != null) {
				if (isAddressAllowed(hconn, svr)) {
					ChatRoom2 room = svr.getRoom(roomid);
					if (room != null) {
						handleRoom(hconn, req, res, room);
					} else {
						sendNotFound(hconn, req, res);
					}
				} else {
					sendForbidden(hconn, req, res);
				}
			} else {
				sendNotFound(hconn, req, res);
			}
		} finally {
			hconn.release();
		}
	}

	/**
	 * Runs before the connection is released, so the response must be produced within this call.
	 */
	protected abstract void handleRoom(final HttpSession hconn, final HttpRequest req, final MutableHttpResponse res, final ChatRoom2 room);

}
