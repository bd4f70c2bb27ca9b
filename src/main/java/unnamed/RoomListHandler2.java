/*
 * Serves an HTTP room listing for one chat group. The group parameter picks the group ("default"
 * if absent), and listroom can limit which rooms are listed. If the group exists and the client
 * address is allowed, the matching rooms are paired with their sequence numbers, sorted and handed
 * to the subclass's writeRoomList. An unknown group gets a not-found reply and a refused address
 * gets forbidden.
 */
package unnamed;

import java.util.Collections;

import org.apache.asyncweb.common.DefaultHttpResponse;
import org.apache.asyncweb.common.HttpRequest;
import org.apache.asyncweb.common.MutableHttpResponse;

import com.alsara.core.http.HttpSession;
import com.alsara.core.util.SortablePair;
import com.alsara.core.util.SortablePairList;
import com.alsara.core.util.XmlFiles;

public abstract class RoomListHandler2 extends IpAccessFilter {

	public final void handle(ProtocolSession session,Object message){
		HttpSession session2 = (HttpSession) session;
		
		HttpRequest request = (HttpRequest) message;
		DefaultHttpResponse response = new DefaultHttpResponse();
		
		String requestRoomId = "default";
		String requestListedRoomIds = "";
		
		if (((HttpRequest) request).getParameter("group") != null){
			requestRoomId = ((HttpRequest) request).getParameter("group");
		}
		if (((HttpRequest) request).getParameter("listroom") != null){
			requestListedRoomIds = ((HttpRequest) request).getParameter("listroom");
		}

		ChatGroup group = ChatGroup.getGroup(requestRoomId);
		if (group != null){
			if (isAddressAllowed(session2,group)){
				ChatRoom2[] arrRooms = group.getRooms();
				
				SortablePairList roomList = new SortablePairList();
				for (int i = 0; i < arrRooms.length; i++){
					ChatRoom2 currentRoom = arrRooms[i];
					String currentRoomId = currentRoom.getRoomId();
					
					// An empty listroom lists every room; otherwise only rooms whose id
					// containsToken finds in the list are kept.
					if (requestListedRoomIds.equals("") || XmlFiles.containsToken(requestListedRoomIds, currentRoomId)){
						Long roomSequence = new Long(currentRoom.getSequence());
						roomList.add(new SortablePair(roomSequence,currentRoom));
					}
				}				
				Collections.sort(roomList);
				
				writeRoomList(session2,(HttpRequest) message,response,roomList);
			}
			else{
				sendForbidden(session2,(HttpRequest) message,response);
			}
		}
		else{
			sendNotFound(session2,(HttpRequest) message,response);
		}
	
		// Flushed after every branch, so whatever writeRoomList, sendForbidden or sendNotFound
		// wrote is sent out.
		session2.flush();
	}
	
	protected abstract void writeRoomList(HttpSession session2,HttpRequest request,MutableHttpResponse response,SortablePairList list);
}
