/*
 * Serves a room's online users as a JavaScript snippet that assigns a JSON array of objects with
 * "name" and "nickname" to roomonlineusers. Forwarded sessions are left out, and a user whose
 * entry throws is skipped silently. The body is sent as UTF-8 with no-cache headers and, when the
 * MIME store knows the extension, a matching Content-Type.
 */
package unnamed;

import org.apache.asyncweb.common.HttpRequest;
import org.apache.asyncweb.common.HttpResponseStatus;
import org.apache.asyncweb.common.MutableHttpResponse;
import org.apache.mina.common.IoBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public final class RoomOnlineUsersScriptHandler extends RoomHttpHandler {

	@Override
	protected final void handleRoom(final com.alsara.core.http.HttpSession httpSession, final HttpRequest request, final MutableHttpResponse response,
			final ChatRoom2 room) {
		try {
			final JSONArray jArray = new JSONArray();
			for (final Session2 session : room.getUsers()) {
				try {
					if (!session.isForwarded()) {
						final JSONObject jObject = new JSONObject();
						jObject.accumulate("name", session.getName());
						jObject.accumulate("nickname", session.getNickname());
						jArray.put(jObject);
					}
				} catch (Exception e) {
					// ignore these errors
				}
			}

			// Two users give, for example, var
			// roomonlineusers=[{"name":"a","nickname":"x"},{"name":"b","nickname":"y"}]; and an
			// empty room gives var roomonlineusers=[];.
			final String out = new StringBuilder("var roomonlineusers=").append(jArray.toString()).append(";").toString();

			registry.setNoCacheHeaders(response);

			final String mimetype = store.lookup(MimeTypeMap.getExtension("roomonlineusers.js"));
			if (mimetype != null) {
				response.setHeader("Content-Type", mimetype);
			}

			response.setStatus(HttpResponseStatus.OK);
			response.setContent(IoBuffer.wrap(out.getBytes("UTF-8")));
			httpSession.sendResponse(response);
		} catch (Throwable t) {
			// Any failure, checked or not, is rethrown unchanged by sneakyThrow, which never
			// returns; the throw keyword only ends the method under Java's flow rules.
			throw sneakyThrow(t);
		}
	}

	// 検査例外を宣言せずにそのまま投げ直す
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
