/*
 * Writes the cached room list as an XML 'rooms' HTTP response. Each non-null room becomes a 'room'
 * node, in cache order, carrying its id, name, counts, owner, speakers, texts and 0/1 flags. The
 * response gets no-cache headers, an OK status, and the MIME type registered for the .xml
 * extension when one exists.
 */
package unnamed;

import com.alsara.core.http.HttpSession;
import com.alsara.core.util.SortablePair;
import com.alsara.core.util.SortablePairList;

import org.apache.asyncweb.common.HttpRequest;
import org.apache.asyncweb.common.HttpResponseStatus;
import org.apache.asyncweb.common.MutableHttpResponse;
import org.apache.mina.common.IoBuffer;

public final class RoomListHandler
	extends
		RoomListHandler2 
{
	@Override protected final void writeRoomList(final HttpSession out, final HttpRequest request,
			final MutableHttpResponse response, final SortablePairList cache)
	{
		final Message2 xml = new Message2("rooms");
		final int cacheSize = cache.size();
		for (int i = 0 ; i < cacheSize ; i++)
		{
			final SortablePair entry = (SortablePair)cache.get(i);
			final ChatRoom2 room = (ChatRoom2)entry.getValue();
			// Entries whose value is null are skipped rather than written as empty nodes.
			if (room != null)
			{
				final Message2 roomNode = new Message2("room");
				roomNode.addParam("id",String.valueOf(room.getRoomId()));
				roomNode.addParam("name",room.getName());
				roomNode.addParam("count",String.valueOf(room.getUserCounter()));
				roomNode.addParam("max",String.valueOf(room.getMaxUsers()));
				roomNode.addParam("desc",room.getDesc());
				roomNode.addParam("owner",room.getOwner());
				// Only whether a password exists is exposed, as 1 or 0; the password text itself
				// is never written.
				roomNode.addParam("pwd",(room.getPassword().length()>0)?"1":"0");
				roomNode.addParam("memberonly",(room.isMemberOnly())?"1":"0");
				roomNode.addParam("speaker",room.getSpeakerNames());
				roomNode.addParam("passallmessage",(room.isPassAllMessage())?"1":"0");
				roomNode.addParam("en",(room.isOpen())?"1":"0");
				roomNode.addParam("st",String.valueOf(room.getStatus()));
				roomNode.addParam("wm",room.getWelcomeText());
				roomNode.addParam("els",(room.getLiveSettings().isEnabled())?"1":"0");
				xml.addChild(roomNode);
			}
		}
		this.registry.setNoCacheHeaders(response);
		final String extension = MimeTypeMap.getExtension("rooms.xml");
		final String mimeType = this.store.lookup(extension);
		// If the extension has no registered type, the Content-Type header is left unset.
		if (mimeType != null)
		{
			response.setHeader("Content-Type",mimeType);
		}
		response.setStatus(HttpResponseStatus.OK);
		IoBuffer buffer = xml.duplicateUnzippedBuffer();
		// The last byte of the serialized buffer is cut off before sending. When no buffer is
		// produced, nothing is written to the session at all.
		if (buffer != null)
		{
			buffer.limit(buffer.limit()-1);
			response.setContent(buffer);
			out.write(response);
		}
	}
}
