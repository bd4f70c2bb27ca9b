/*
 * Handles a client's request to enter a room. It validates the session and reads the room id,
 * password, and optional invisible, presence and remote-control parameters. It resolves and
 * access-checks the room, removes the member from any previous room, and adds them to the target.
 * The "Enter" reply carries result 6 for an unknown room and 0 on success, and code 10 sends a
 * limit message instead and closes the connection. On success the reply lists up to 50 users; the
 * rest follow in queued "EnterRoomList" pages of 50, and recent messages in a queued
 * "QueueMessage".
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

public class EnterRoomHandler2 extends AbstractRequestHandler {
	
	private static final Logger log = Logger.getLogger(EnterRoomHandler2.class);
	/**
	 * Constructs a new EnterRoomHandler2.
	 */
	public EnterRoomHandler2() {
		super();
	}

	public final void handle(ProtocolSession messageListener,Object message) {
		Message2 xml = (Message2)message;
		// When findUser returns null, the request is dropped without a reply.
		Session2 member = this.findUser(messageListener, message);
		if (member == null) return;
		
		if (!member.isLoggedIn()) {
			ClientModes.onDisconnect(messageListener);
			return;
		}
		
		ChatGroup group = member.getContext();
		member.touch();
		
		ChatRoom2 targetRoom = null;
		
	
		String toRoomId = "";
		String toRoomPass = "";
		// A missing or unreadable room parameter lands in the catch, which logs and disconnects
		// the client.
		try {
			toRoomId = xml.getParam("room").getValue();
		} catch (Exception ex) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log),"error room info: " + ex,2));
			ClientModes.onDisconnect(messageListener);
			return;
		}
		// The password is optional and stays an empty string when absent.
		if (xml.getParam("pwd")!=null) {
			toRoomPass = xml.getParam("pwd").getValue();
		}

		boolean invisible = false;
		// Invisible entry is honoured only for admins in groups with the file system
		// enabled, and only when the value is exactly "1".
		if (member.isAdmin() && group.getFileSystem().isEnabled()) {
			if (xml.getParam("invisible")!=null && xml.getParam("invisible").getValue().equals("1")) {
				invisible = true;
			}
		}
	
		if (xml.getParam("ps") != null) {
			String presenceValue = xml.getParam("ps").getValue();
			member.setPresence( presenceValue );
		}
		
		if (xml.getParam("rc") != null) {
			String rcValue = xml.getParam("rc").getValue();
			member.setRemoteControl( rcValue.equals("1") );
		}

		// t1 is echoed as "ct" in the Enter reply and in every EnterRoomList page.
		long t1 = System.currentTimeMillis();

		// 如果有配對資料
		targetRoom = JChatServerConfig.getHandler().lookupRecord(group.getGroupName(), toRoomId);
		if (targetRoom != null) {
			// A matched room's own id replaces the requested id in every later message.
			toRoomId = targetRoom.getRoomId();
			ConnectionTarget accessRules = targetRoom.getAccessRules();
			boolean isAccess = JChatServerConfig.getHandler().isSelf(accessRules);
			// When isSelf rejects the room's access rules, the client gets a "DS" message with
			// group name, room id and a status event, and is then disconnected.
			if (!isAccess) {
				Message2 resp = new Message2("DS");
				resp.addParam("gn",group.getGroupName());
				resp.addParam("rid",toRoomId);
				resp.addChild(JChatServerConfig.getHandler().toStatusEvent(accessRules));
				messageListener.write2(resp);
				ClientModes.onDisconnect(messageListener);
				return;
			}
		}
		
		Session2[] result = null;
		int totalUsers = 0;
		
		int exitCode;
		Message2 response = new Message2("Enter");
		response.addParam("id",toRoomId);
		response.addParam("ct",String.valueOf(t1));
		
		Message2 xmlMessage = null;
		
		Message2 policy = null;
		// An unknown room yields result 6; the reply is still sent, and the method returns at the
		// modeNone/exitCode check.
		if (targetRoom==null) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log),"enter a error room, not exist the room: " + toRoomId,1));
			exitCode = 6;
			response.addParam("result",String.valueOf(exitCode));
		} else {
			ChatRoom2 previousRoom = member.getAccessPolicy();
			// A member still in another room is kicked from it first; this is logged unless
			// logMode is 3.
			if (previousRoom!=null) {
				previousRoom.kickUser(member,0);
				if (JChatServerConfig.logMode != 3) {
					TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log),"user enter room, but not quit the first room -- " + member.getName() + " -- " + previousRoom.getName(),3));
				}
			}
			// addUser returns the result code, an optional message for the room and a filter
			// notice; the message is broadcast only after the reply is written.
			HandlerResult dataProvider = targetRoom.addUser(member, toRoomPass, invisible,false);
			exitCode = dataProvider.getCode();
			xmlMessage = dataProvider.getResponse();
			policy = dataProvider.getNotice();
			response.addParam("result",String.valueOf(exitCode));
		
			// For code 10, join mode 5 selects modeTwo and any other mode modeOne. No Enter reply
			// is sent before the connection closes.
			if (exitCode==10) {
				Message2 limitMessage = null;
	        	if (group.getDefaultPolicy().getJoinConfig().getJoinMode() == 5) {
	        		limitMessage = ClientModes.modeTwo;
	        	} else {
	        		limitMessage = ClientModes.modeOne;	
	        	} 	
	        	member.getMessageListener().write2(limitMessage);
				messageListener.close(0);
				return;
			}
			
			if (exitCode==0) {
				response.addParam("count",String.valueOf(targetRoom.getUserCounter()));
				response.addParam("passMessage",(targetRoom.isPassAllMessage()?"true":"false"));
				response.addParam("name",targetRoom.getName());
				response.addParam("em",(targetRoom.getMediaHandler().isEnabled() ? "1" : "0"));
				
				// The room cipher key is sent as "k" after passing through the member's
				// decodeMessage; the log masks it.
				if (group.getEncryptionSetting().isEnabled()) /* random key encryption */ {
					String key = targetRoom.getCipherKey();
					if (JChatServerConfig.logMode != 3) {
						TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log),"room " + targetRoom.getName() + " key:***",3));
					}
					String clientKey = member.decodeMessage( key );
					response.addParam("k", clientKey);
				}
			
				if (member.getStatus() != JChatServerConfig.modeNone) {
					result = targetRoom.getUsers();
					totalUsers = result.length;
					// With more than 50 users, the reply holds the first 50 and the member stays
					// offline, with no "e" marker. Otherwise all users are listed, "e"="1" marks
					// the list complete, and the member is online only if the group has no admins.
					boolean isExceed = (totalUsers > 50);
					int deliver = totalUsers;
					if (isExceed) {
						deliver = 50;
						member.setOnline(false);
					} else {
						member.setOnline((group.countAdmins()<=0));
						response.addParam("e", "1");
					}
					for (int i=0;i<deliver;i++) {
						Session2 user = result[i];
						// Anonymous users are left out, so a page can hold fewer entries than the
						// count it covers.
						if (!user.isAnonymous()) {
							try {
								Message2 m = user.selectNode(member);
								if (m!=null) response.addChild(m);
							} catch (Exception ex) {
								// users that fail to serialize are skipped
							}
						}
					}
				} else {
					// Members in modeNone get no user list and are marked online at once.
					member.setOnline(true);
				}
				group.router.logEvent(member, 3);
			}
		}
		member.getMessageListener().write2(response);
		
		try {
			if (xmlMessage!=null && policy!=null) targetRoom.broadcastFiltered(xmlMessage, member.getMessageListener(), policy, 0);
			// Failed entries and modeNone members stop here, after any broadcast.
			if (member.getStatus() == JChatServerConfig.modeNone || exitCode!=0) return;
			
			long t2 = System.currentTimeMillis();
			// 多於50個使用者，採用分頁
			if (totalUsers > 50) {
				int start = 50;
				// Pages cover the users past the first 50. Example: 120 users leave 70,
				// ceil(70/50) = 2 pages, users 50–99 and 100–119; only the last page carries
				// "e"="1", and "s" tells the page count.
				int batches = (int) Math.ceil((double) (totalUsers - start) / 50);
				for (int i=0;i<batches;i++) {
					Message2 linkCmd = new Message2("EnterRoomList");
					if (i == batches-1) linkCmd.addParam("e","1");
					
					linkCmd.addParam("id",targetRoom.getRoomId());
					linkCmd.addParam("ct",String.valueOf(t1));
					linkCmd.addParam("s",String.valueOf(batches));
					for (int j=0;j<50;j++) {
						// Stops the last page at the end of the user array.
						if (start >= totalUsers) break;
						Object obj = result[start++];
						Session2 user = (Session2)obj;
						if (!user.isAnonymous()) {
							try {
								Message2 m = user.selectNode(member);
								if (m!=null) linkCmd.addChild(m);
							} catch (Exception ex) {
								// users that fail to serialize are skipped
							}
						}
					}
					
					boolean newline = (i==batches-1);
					// Only the last page in a group without admins is queued with the extra true
					// argument.
					if (newline && group.countAdmins() <= 0) {
						// 發送接收訊息
						MessageSender sndGroup = new MessageSender(member, toRoomId , group.nextId(), linkCmd, t2, member.getMessageListener(),true);
						group.addPendingRequest(sndGroup);
					} else {
						// 發送接收訊息
						MessageSender sndGroup = new MessageSender(member, toRoomId , group.nextId(), linkCmd, t2, member.getMessageListener());
						group.addPendingRequest(sndGroup);
					}
				}
			}
		
			// Recent messages are queued only for groups that have admins.
			if (group.countAdmins() <= 0) return;
			Message2[] recordData = targetRoom.getRecentMessages();
			int size = recordData.length;
			if (size > 0) {
				Message2 linkCmd = new Message2("QueueMessage");
				linkCmd.addParam("id",targetRoom.getRoomId());
				for (int i=0;i<size;i++) {
					Message2 m = (Message2)recordData[i];
					// Each recent message is cloned before being attached to the queued message.
					linkCmd.addChild(((Message2)m).clone());
				}
				
				// 發送接收訊息
				MessageSender sndGroup = new MessageSender(member, toRoomId , group.nextId(), linkCmd, t2, member.getMessageListener(),true);
				group.addPendingRequest(sndGroup);
			} else {
				// With no recent messages to deliver, the member is marked online at once.
				member.setOnline(true);
			}
		} catch (Exception ex) {
			// Failures after the reply are only logged; the client already has its Enter result.
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log),"enterRoom error --" + ex,2));
		}
	}
}
