/*
 * Handles an HTTP request that posts a talk message. Parameters are read with defaults, the group
 * is looked up and the caller's host is checked. The recipient is then resolved as a member or an
 * invite for private messages, or as a room for public ones. A "TalkMsg" message is built, its
 * text transformed when the group protocol is enabled, and the message is delivered and logged.
 * The reply body is ONE_BUFFER on success, ZERO_BUFFER on failure, or a forbidden response.
 */
package unnamed;

import org.apache.asyncweb.common.DefaultHttpResponse;
import org.apache.asyncweb.common.HttpRequest;

import com.alsara.core.http.HttpSession;

/**
 * Http request handler - posts a talk message to a room or to a user.
 * <li>HTTP parameters:
 * <br><li><tt>group</tt> group name
 * <br><li><tt>roomid</tt> room id
 * <br><li><tt>username</tt> user name
 * <br><li><tt>destusername</tt> the name of the private message recipient
 * <br><li><tt>msg</tt> message
 * <br><li><tt>p</tt> <tt>1</tt> it is a private message, <tt>0</tt> it isn't a private message
 * <br><li><tt>b</tt> <tt>1</tt> bold, <tt>0</tt> not bold
 * <br><li><tt>u</tt> <tt>1</tt> underline, <tt>0</tt> not underline
 * <br><li><tt>i</tt> <tt>1</tt> italic, <tt>0</tt> not italic
 * <br><li><tt>color</tt> color code
 * <br><li><tt>fontsize</tt> font size
 * <br><li><tt>fontface</tt> font name
 */
public final class TalkMessageHandler extends AbstractHttpHandler{

	@Override
	public final void handle(ProtocolSession session,Object message){	
		
		HttpSession jsession = (HttpSession)session;		
		
		HttpRequest request =(HttpRequest) message;
		DefaultHttpResponse response = new DefaultHttpResponse();	
		
		//parse input data
		String group = "default";
		// Each missing parameter keeps its default here; for example, a request with only group
		// and msg posts as "admin" to room "1".
		String roomId = "1";
		String username = "admin";
		String destUsername = "";
		String msg = "";
		boolean p = false;
		boolean b = false;
		boolean u = false;
		boolean i = false;
		int fontsize = 12;
		String fontface = "Arial";
		String color = "0x000000";
		
		// These fixed values are what the room logs record as sender and recipient details.
		String firminfo = "admin";
		String destId = "", destFirmInfo = "";
		
		Session2 theUser = null;
		MediaItem theUserInvitee = null;
		
		try{
			ChatGroup context  = null;	
			
			if(request.getParameter("group") != null){
				group = request.getParameter("group").trim();
			}
			
			if(request.getParameter("roomid") != null){
				roomId = request.getParameter("roomid").trim();
			}
			
			if(request.getParameter("username") != null){
				username = request.getParameter("username").trim();
				
				// A username made only of blanks also falls back to "admin".
				if(username.length() == 0){
					username = "admin";
				}
			}				
			
			if(request.getParameter("destusername") != null){
				destUsername = request.getParameter("destusername").trim();
			}
			
			if(request.getParameter("msg") != null){
				msg = request.getParameter("msg").trim();
			}
						
			if(request.getParameter("p") != null){
				// Only a trimmed "1", in any case, counts as true; "yes" or "true" give false.
				p = request.getParameter("p").trim().equalsIgnoreCase("1");
			}	
			
			if(request.getParameter("b") != null){
				b = request.getParameter("b").trim().equalsIgnoreCase("1");
			}	
			
			if(request.getParameter("u") != null){
				u = request.getParameter("u").trim().equalsIgnoreCase("1");
			}	
			
			if(request.getParameter("i") != null){
				i = request.getParameter("i").trim().equalsIgnoreCase("1");
			}		
			
			if(request.getParameter("fontsize") != null){
				try{
					// A value that does not parse, such as "big", falls back to 12.
					fontsize = Integer.parseInt(request.getParameter("fontsize").trim());
				}catch (Exception e) {
					fontsize = 12;
				}
			}	
			
			if(request.getParameter("fontface") != null){				
				fontface = request.getParameter("fontface").trim();
			}
			
			if(request.getParameter("color") != null){
				color = request.getParameter("color").trim();
			}	
			
			// An unknown group or an empty msg gets ZERO_BUFFER without any host check.
			if((context =ChatGroup.getGroup(group)) != null && msg.length() > 0){
				if(isAllowedHost(jsession, context)){
					boolean success = false;
					
					// The room is looked up for private messages too, because its log records them
					// when it exists.
					ChatRoom2 r = context.getRoom(roomId);
					if(p){
						//it is a private message							
						if((theUser = context.findMemberByName(destUsername)) == null){	
							if((theUserInvitee = context.findInvite(destUsername)) != null){
								destFirmInfo = theUserInvitee.getLabel();
								success = true;
							}
						}else{
							destFirmInfo = theUser.getClientName();
							success = true;
						}
					}else if(r != null){
						success = true;
					}
					
					if(success){
						Message2 chatMessage = new Message2("TalkMsg");
						chatMessage.addParam("owner_uid", username);
						chatMessage.addParam("owner_nick", username);
						chatMessage.addParam("dest_uid", destUsername);
						chatMessage.addParam("dest_nick", destUsername);
						String text;
						// Here success implies that a private message has either theUser or
						// theUserInvitee set, and a public one has a room, so exactly one
						// transform applies. The logs below still receive the untransformed msg.
						if(context.getProtocol().isEnabled()){
							if(p){
								if(theUser != null){
									text = theUser.decodeMessage(msg);
								}else{
									text = theUserInvitee.decrypt(msg);
								}
							}else{
								text = r.encrypt(msg);
							}
						}else{
							text = msg;
						}
						chatMessage.addParam("msg", text);
						chatMessage.addParam("p", p?"1":"0");
						
						chatMessage.addParam("b", b?"1":"0");
						chatMessage.addParam("u", u?"1":"0");
						chatMessage.addParam("i", i?"1":"0");						
						chatMessage.addParam("color", color);
						chatMessage.addParam("fontSize", String.valueOf(fontsize));
						chatMessage.addParam("fontFace", fontface);
					
						if(p){
							//it is a private message							
							context.dispatchMessage(chatMessage, theUser, theUserInvitee);
							
							//set the message to the log
							if(r != null){
								r.logSystemEvent(username, firminfo, "", destUsername, destId, destFirmInfo, msg);
							}
						}else{
							r.broadcastToRoom(chatMessage,null, true, false, false, false, false);
							//set the message to the log
							r.logRoomEvent(1, username, firminfo, "", destUsername, destId, destFirmInfo, msg);
						}
						
						writeHtmlResponse(jsession, request, response, ONE_BUFFER.duplicate());
					}else{
						writeHtmlResponse(jsession, request, response, ZERO_BUFFER.duplicate());
					}
					
				}else{
					sendForbidden(jsession, request, response);
				}				
			}else{
				writeHtmlResponse(jsession, request, response, ZERO_BUFFER.duplicate());
			}
		
		}finally{
			// complete runs in finally, so the session is finished even when handling throws.
			jsession.complete();
		}
				
		
	}
}
