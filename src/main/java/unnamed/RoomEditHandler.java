/*
 * Handles a room edit request: for a logged-in sender whose settings allow it, the named room's
 * fields are overwritten from the message's parameters and children, then the room goes through
 * the group's server link and a ChangedRoom element is broadcast to admins and non-admins
 * separately. Unless the sender is not found or not logged in, the handler replies with a clone of
 * the request carrying a numeric result code and writes a log line. applyEdit catches its own
 * exceptions and returns null, so its parse failures surface as the error code.
 */
package unnamed;

import java.util.Iterator;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

/**
 * 修改房间处理类
 * 
 * 
 */

public class RoomEditHandler extends AbstractRequestHandler {
	private final static Logger LOGGER = Logger
			.getLogger(RoomEditHandler.class);
	/**
	 * Indexed by the result codes below, so code 0 maps to the first entry; the log line in handle
	 * relies on result staying between 0 and 2.
	 */
	private static String[] RESULT_MESSAGES = { "EDITROOM_SUCCESS",
			"EDITROOM_NOT_PERMISSION", "EDITROOM_ERROR" };
	/**
	 * 操作结果 成功
	 */
	public static final int RESULT_SUCCESS = 0;

	/**
	 * 操作结果 没有权限
	 */
	public static final int RESULT_NOT_PERMISSION = 1;
	/**
	 * 操作结果 执行错误
	 */
	public static final int RESULT_ERROR = 2;

	/** 唯一的实例 */
	private static final RoomEditHandler INSTANCE = new RoomEditHandler();

	/**
	 * 获取单一的实例
	 * 
	 * @return 该类的实例对象
	 */
	public static RoomEditHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * 私有构造函数 单件模式
	 */
	private RoomEditHandler() {
	}

	/**
	 * 编辑房间
	 * 
	 * @param client
	 *            编辑房间的客户端连接会话
	 * @param request
	 *            协议请求消息
	 */
	public final void handle(ProtocolSession client, Object request) {
		// Starts as the error code, so a null room from applyEdit, which sets no other value, is
		// reported as an error.
		int result = RESULT_ERROR;
		// Stays empty until roomid is read, so the log line shows an empty id when permission is
		// refused or reading it throws.
		String id = "";
		Message2 message = (Message2) request;
		Session2 session;

		// 查找发送消息的用户
		if ((session = this.findUser(client, request)) == null)
			return;

		// 当前状态是否已登录
		if (!session.isLoggedIn()) {
			// A sender who is not logged in is disconnected and gets neither a reply nor a log
			// line.
			ClientModes.onDisconnect(client);
			return;
		}

		ChatGroup context = session.getContext();
		// Permission comes from the sender's profile settings, not from the room; a refused sender
		// still receives a reply, with code 1.
		if (!session.getProfile().getSettings().isAllowed()) {
			result = RESULT_NOT_PERMISSION;
		} else {
			try {
				// If getParam yields null for a missing roomid, this throws and the catch below
				// reports RESULT_ERROR.
				id = message.getParam("roomid").getValue();
				ChatRoom2 room = applyEdit(context, id, message);
				if (room != null)// 如果room不为null的话，就进行广播ChangeRoom消息
				{
					// 删除资源，将加入到缓存
					removeRoom(context, room);
					// 广播改变房间信息
					notifyChanged(context, room);
					// 发送更新事件
					notifyUpdated(context, room);
					// Success is set only after all three follow-up steps ran without throwing;
					// the boolean returned by removeRoom is not checked.
					result = RESULT_SUCCESS;
				}
			} catch (Exception e) {
				result = RESULT_ERROR;
				TaskExecutor.getInstance().execute(
						new DelayLoggerTask(new LogSource(LOGGER),
								"error param info: " + e.getMessage(),
								2));
			}

		}
		// The reply echoes every request parameter plus result, for example result=1 for a refused
		// sender.
		Message2 response = message.clone();
		response.addParam("result", String.valueOf(result));
		session.getMessageListener().write2(response);
		context.log(new StringBuilder(String.valueOf(session.getName())).append("[ip: ")
				.append(session.getClientName()).append("] edit room ")
				.append(id).append(" -- ").append(RESULT_MESSAGES[result])
				.toString());
	}

	/**
	 * 删除资源，将加入到缓存
	 * 
	 * @param group
	 *            群组
	 * @param room
	 *            房间
	 * @return 删除成功返回true，否则返回false
	 */
	public static boolean removeRoom(ChatGroup group, ChatRoom2 room) {
		// Only forwards the room to the server link's updateRoom and returns its outcome.
		return group.getServerLink().updateRoom(room);
	}

	/**
	 * 应用修改及广播房间信息
	 * 
	 * @param group
	 *            应用组
	 * @param roomId
	 *            房间ID
	 * @param message
	 *            包含修改参数的消息
	 * @return ChatRoom 房间对象
	 */
	public static ChatRoom2 applyEdit(ChatGroup group, String roomId,
			Message2 message) {
		// Each parameter and child is optional and is applied only when present, in the order
		// written; an exception partway leaves the earlier fields already changed on the room,
		// while the method returns null.
		ChatRoom2 room = null;
		try {
			room = group.getRoom(roomId);
			if (room != null) {

				if (message.getParam("name") != null) {
					room.setName(message.getParam("name").getValue());
				}

				// Every current admin name is revoked in the group before setOwner replaces the
				// owner.
				if (message.getParam("owner") != null) {
					// Revoke the original admin names
					for (Iterator i = room.getAdminIterator(); i.hasNext();)
						group.disallowName((String) i.next());
					room.setOwner(message.getParam("owner").getValue());
				}
				if (message.getParam("desc") != null) {
					room.setDesc(message.getParam("desc").getValue());
				}
				// max, st, seq and count are parsed as numbers; a non-numeric value throws
				// NumberFormatException and the whole edit returns null.
				if (message.getParam("max") != null) {
					room.setMaxUsers(Integer.parseInt(message
							.getParam("max").getValue()));
				}
				if (message.getParam("pwd") != null) {
					room.setPassword(message.getParam("pwd").getValue());
				}
				if (message.getParam("member") != null) {
					// member must equal exactly "true" with that case, whereas passallmessage
					// below ignores case.
					room.setMemberOnly(message.getParam("member").getValue()
							.equals("true"));
				}
				if (message.getParam("speaker") != null) {
					// Revoke the original speaker name
					for (Iterator i = room.getSpeakerIterator(); i.hasNext();)
						group.disallowName((String) i.next());
					// Add a name to speaker list.
					room.setSpeakerNames(message.getParam("speaker").getValue());
				}
				if (message.getParam("passallmessage") != null) {
					room.setPassAllMessage(message.getParam("passallmessage")
							.getValue().equalsIgnoreCase("true"));
				}
				// en, and the enable flags of audio, video and wb below, count as on only for the
				// exact string "1".
				if (message.getParam("en") != null) {
					room.setOpen(message.getParam("en").getValue().equals("1"));
				}
				if (message.getParam("st") != null) {
					room.setStatus(Integer.parseInt(message.getParam("st")
							.getValue()));
				}
				if (message.getParam("wm") != null) {
					room.setWelcomeMessage(message.getParam("wm").getValue());
				}

				if (message.getParam("seq") != null) {
					room.setSequence(Long.parseLong(message.getParam("seq")
							.getValue()));
				}

				if (message.getParam("acsurl") != null) {
					room.setAcsUrl(message.getParam("acsurl").getValue().trim());
				}

				if (message.getParam("count") != null) {
					room
							.setUserCounter(Integer.parseInt(message.getParam(
									"count").getValue()));
				}

				// record info
				Message2 msgRecord = message.getChild("si");
				if (msgRecord != null) {
					// si needs a sid parameter; if the server handler finds that session,
					// recording is switched on with it as the access rules, otherwise recording is
					// switched off and an empty-named ConnectionTarget replaces them.
					String sid = msgRecord.getParam("sid").getValue();
					ConnectionTarget session = JChatServerConfig.getHandler()
							.getSession(sid);

					if (session != null) {
						room.setRecording(true);
						room.setAccessRules(session);
					} else {
						room.setRecording(false);
						room.setAccessRules(new ConnectionTarget(""));
					}
				}

				// audio
				Message2 audioR = message.getChild("audio");
				if (audioR != null) {
					room.setAudioEnabled(audioR.getParam("enable").getValue()
							.equals("1"));
				}

				// video
				Message2 videoR = message.getChild("video");
				if (videoR != null) {
					room.setVideoEnabled(videoR.getParam("enable").getValue()
							.equals("1"));
				}

				// whiteboard
				Message2 whiteboardR = message.getChild("wb");
				if (whiteboardR != null) {
					room.setWhiteboardEnabled(whiteboardR.getParam("enable")
							.getValue().equals("1"));
				}

				// scheduler
				Message2 schedulerR = message.getChild("roomOpen");
				// validate runs before the checker is built, so an invalid roomOpen element throws
				// and the room keeps its existing extension handler.
				if (schedulerR != null) {
					// 入参校验
					ScheduleChecker.validate(schedulerR);
					// 设置扩展
					ScheduleChecker schedule = new ScheduleChecker(room);
					schedule.loadRanges(schedulerR);
					room.setExtensionHandler(schedule);
				}

				
				// m, rm and vacr each build a fresh handler bound to this room and replace the
				// previous one rather than editing it.
				Message2 infoRecordRule = message.getChild("m");
				if (infoRecordRule != null) {
					MessageFilterSettings mediaInfo = new MessageFilterSettings(room);
					mediaInfo.restore(infoRecordRule);

					room.setMediaHandler(mediaInfo);


				}
				
				Message2 rmr = message.getChild("rm");
				if (rmr != null) {
					RotatingRuleSet rmrStruct = new RotatingRuleSet(room);
					rmrStruct.loadConfig(rmr);
					room.setListHandler(rmrStruct);
				}
				
				Message2 vacrr = message.getChild("vacr");
				if (vacrr != null) {
					// Here "1" is compared ignoring case, unlike the audio, video and wb flags.
					boolean enable = vacrr.getParam("e").getValue().equalsIgnoreCase("1");
					String bg = vacrr.getParam("bg").getValue();
					
					VacrHandler vacrHandler = new VacrHandler(room);
					vacrHandler.setEnabled(enable);
					vacrHandler.setBackground(bg);
					
					room.setVacrHandler(vacrHandler);
				}
				
				Message2 rlhr = message.getChild("rlh");
				if (rlhr != null) {
					room.setTicketPool(RoomConfigXml.parseRoomLhif(rlhr));
				}

				// gm and ls change the room's existing game and live settings objects in place.
				Message2 gme = message.getChild("gm");
				if (gme != null) {
					boolean enable = gme.getParam("e").getValue().equalsIgnoreCase("1");
					
					
					room.getGameMode().setEnabled(enable);
				}			
				//直播响应消息
				Message2 livePlayer = message.getChild("ls");
				if (livePlayer != null) {
					boolean enable = livePlayer.getParam("e").getValue().equalsIgnoreCase("1");
					String tlkpms = livePlayer.getParam("tlkpms").getValue();
					room.getLiveSettings().setEnabled(enable);
					room.getLiveSettings().setTalkPermissions(tlkpms);					
					
				}		
				// Runs after all edits, so an edit that closes the room, or any edit to a room
				// already closed, kicks every user.
				if (!room.isOpen())
					room.kickAllUsers();
			}
		} catch (Exception e) {
			// Any failure, including a missing child parameter, drops the room reference; changes
			// already made to the room are not rolled back.
			room = null;
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(LOGGER),
							"edit room message error: " + e,
							2));
		}
		return room;
	}

	/**
	 * 同步消息
	 * 
	 * @param room
	 *            房间对象
	 * @return Message2 消息对象
	 */
	public static Message2 buildChangeEvent(ChatRoom2 room) {
		// Built with modeUrl for the admins; notifyUpdated builds the same "ChangedRoom"
		// element with modeMysql.
		Message2 message = room.buildRoomElement("ChangedRoom",
				JChatServerConfig.modeUrl);
		return message;
	}

	/**
	 * 广播房间改变事件
	 * 
	 * @param group
	 *            应用组
	 * @param room
	 *            房间
	 */
	public final void notifyChanged(ChatGroup group, ChatRoom2 room) {
		Message2 message = buildChangeEvent(room);
		group.broadcaster.sendToAdmins(message, true);
	}

	/**
	 * 发送更新事件
	 * 
	 * @param group
	 *            应用组
	 * @param room
	 *            房间
	 */
	public static void notifyUpdated(ChatGroup group, ChatRoom2 room) {
		// handle calls this after notifyChanged, so admins get their copy first and non-admins
		// then receive this one through sendToNonAdmins.
		Message2 message = room.buildRoomElement("ChangedRoom",
				JChatServerConfig.modeMysql);
		group.broadcaster.sendToNonAdmins(message, true);
	}

}
