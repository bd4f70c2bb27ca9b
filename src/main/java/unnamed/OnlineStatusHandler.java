/*
 * Answers an HTTP request for a group with an online element that carries its member count (cn),
 * online-member count (ln) and room count (rn). The response is sent with no-cache headers and,
 * when one is found, the content type registered for .xml.
 */
package unnamed;

import com.alsara.core.http.HttpSession;

import org.apache.asyncweb.common.HttpRequest;
import org.apache.asyncweb.common.HttpResponseStatus;
import org.apache.asyncweb.common.MutableHttpResponse;
import org.apache.mina.common.IoBuffer;

public final class OnlineStatusHandler extends GroupHttpHandler {
	@Override
	protected final void process(HttpSession context, HttpRequest request, MutableHttpResponse response, ChatGroup group) {
		Message2 onlineStatus = new Message2("online");
		onlineStatus.addParam("cn", String.valueOf(group.countMembers()));
		onlineStatus.addParam("ln", String.valueOf(group.countOnlineMembers()));
		onlineStatus.addParam("rn", String.valueOf(group.countRooms()));

		this.registry.setNoCacheHeaders(response);

		String cType = this.store.lookup(MimeTypeMap.getExtension("online.xml"));
		if (cType != null) {
			response.setHeader("Content-Type", cType);
		}

		response.setStatus(HttpResponseStatus.OK);
		IoBuffer buffer = onlineStatus.duplicateUnzippedBuffer();
		if (buffer != null) {
			// Lowering the limit by one keeps the buffer's final byte from being sent; a null
			// buffer means no response is sent at all.
			buffer.limit(buffer.limit() - 1);
			response.setContent(buffer);
			context.send(response);
		}
	}
}
