/*
 * Kicks a user out of a group. The target is found by "user" or "nick", and the requester must be
 * a global admin or an admin of the target's room. Admins and room admins cannot be kicked.
 * kickUser, also usable on its own, builds a ban record, adds a flood entry only when retries are
 * configured, removes the user from the room and logs the event.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

import org.apache.log4j.Logger;

/**
 * 只有管理员能踢所有人，其他用户只能踢在本房间，且不能踢管理员及moderator
 *
 */
public class KickUserHandler extends AbstractRequestHandler {
    
    private static Logger logger = Logger.getLogger(KickUserHandler.class);
    /**
     * Only one handler instance exists; the private constructor prevents any other.
     */
    private static final KickUserHandler INSTANCE = new KickUserHandler();
    
    public static KickUserHandler getInstance() {
        return INSTANCE;
    }
    
    private KickUserHandler() {
    }

    public final void handle(ProtocolSession session, Object message) {
        Message2 gm = (Message2) message;
        Session2 user = findUser(session, message);
        if (user == null)
            return;

        if (!user.isLoggedIn()) {
            ClientModes.onDisconnect(session);
            return;
        }
        
        ChatGroup w = user.getContext();

        Session2 kickUser;
        
        // 优先使用用户名踢人
        String reason = "";

        // "user" takes priority over "nick". Both are looked up with findMemberByName.
        if (gm.getParam("user") != null) {
            kickUser = w.findMemberByName(gm.getParam("user").getValue());
        } else if (gm.getParam("nick") != null) {
            kickUser = w.findMemberByName(gm.getParam("nick").getValue());
        } else {
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
                    "kick user message error!",
                    0));
            return;
        }

        if (kickUser == null) {
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
                    "error to kick user, user isn't online!",
                    0));
            return;
        }

        // check admin / moderator
        ChatRoom2 room = kickUser.getAccessPolicy();
        // 只有管理员有权限踢所有人，其他注册用户只能踢自己的房间
        if (!user.isAdmin() && !room.isAdmin(user)) {
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
                    "This user don't have permission to kick:" + user.getName(),
                    0));
            return;
        }

        // Don't do anything if this is an admin or room moderator
        if (kickUser.isAdmin() || room.isAdmin(kickUser)) {
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
                    "Admin and room moderator cann't be kicked: " + kickUser.getName(),
                    0));
            return;
        }

        if (gm.getParam("rs") != null) {
            reason = gm.getParam("rs").getValue();
        }

        // Without a valid "d", the default is used; for example, a retry count of 3 gives
        // 3*60*1000 = 180000 ms.
        long duration = KickUserHandler.getDefaultKickDuration(w);

        if (gm.getParam("d") != null) {
            try {
                // "d" is taken as milliseconds; a non-numeric value falls back to the default.
                duration = Long.parseLong(gm.getParam("d").getValue());
            } catch (NumberFormatException e) {
                duration = KickUserHandler.getDefaultKickDuration(w);
            }
        }
        KickUserHandler.kickUser(w, room, user.getName(), user.getNickname(), user.getClientName(), duration, reason, kickUser);
    }
    
    /**
     * 获取默认踢人的时间，以毫秒为单位
     * <p>为重连接次数＊1分钟
     * @param w 要踢人所在的房间
     * @return 踢人时间
     */
    public static long getDefaultKickDuration(ChatGroup w) {
        // Computed with int arithmetic before being widened to long; a retry count of 5 gives
        // 300000 ms.
        return w.getRetryCount() * 60 * 1000;
    }

    /**
     * 踢人
     * @param w 要踢人所在的房间
     * @param room 用户所在的房间
     * @param kickAdminName 踢人的管理员，可能是注册用户，也可能是房间管理员
     * @param kickAdminNickName 踢人的管理员的昵称
     * @param kickAdminIp 踢人的管理员的IP
     * @param duration 踢人的时间，以毫秒为单位
     * @param reason 踢人的理由
     * @param kickUser 被踢的用户
     */
    public static void kickUser(ChatGroup w, ChatRoom2 room, String kickAdminName, String kickAdminNickName,
            String kickAdminIp, long duration, String reason, Session2 kickUser) {
        // The ban identifies the kicked user by name, client address and session, and records
        // start time, duration and operator.
        BanRecord ban = new BanRecord();
        ban.setUsername(kickUser.getName());
        ban.setUserIp(kickUser.getClientName());
        ban.setSessionId(kickUser.getSessionId());
        ban.setStartTime(System.currentTimeMillis());
        ban.setDuration(duration);
        ban.setOperator(kickAdminName);

        // With a retry count of 0, no flood entry is added, so the user is removed without a
        // stored ban.
        if (w.getRetryCount() > 0)
            room.addFloodEntry(new NumericRange(kickUser.getName(), kickUser.getClientName(), null), ban);

        // Removes the user from the room with code 1, passing the kicker's nickname and the
        // reason.
        room.removeUser(kickUser, 1, kickAdminNickName, reason);
        w.router.logEvent(kickUser, 6);
        
        // The log line includes the ban's string form.
        w.log(kickAdminName + "[ip: " + kickAdminIp + "] kick " + ban);
    }

}
