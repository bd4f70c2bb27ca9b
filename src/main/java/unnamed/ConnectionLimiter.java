package unnamed;

import com.alsara.core.util.CompressionUtil;
import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

import java.net.InetAddress;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Helper class that verifies whether an incoming connection request
 * can be honored as it depends on the current demand on server resources.
 */
public class ConnectionLimiter {
  private static final Logger log = Logger.getLogger(ConnectionLimiter.class);

  public static ConcurrentHashMap<ProtocolSession, ConnectionTracker> sessions = new ConcurrentHashMap<ProtocolSession, ConnectionTracker>();

  /**
   * Verifies the current resource use against pre-defined limits.
   * @param session The incoming session.
   * @return Result code indicating the status of the check.
   *        0 = no error
   *        1 = session is not connected
   *        2 = required configuration is missing (the process exits)
   *        3 = max connection per client-host is exceeded
   *        4 = total max connections are exceeded
   */
  public static int checkConnectionAllowed(ProtocolSession session) {
    int result = 0;
    try {
      if (session.isConnected()) {
        if (JChatServerConfig.getAdminsOrNull() == null
            || JChatServerConfig.getAdminsOrNull().getRole() == null) {
          result = 2;
          System.out.println(CompressionUtil.toHex(JChatServerConfig.licenseFailureMessage));
          System.exit(1);
        }
        int totalConn = 0;
        InetAddress who = session.getRemoteInetAddress();
        try {
          if ((totalConn = Session2.countSessions()) >= JChatServerConfig.maxConnection) {
            if (JChatServerConfig.logMode != 3) {
              TaskExecutor
                  .getInstance()
                  .execute(
                      new DelayLoggerTask(
                          new LogSource(
                              log),
                          "Reject the connection -- reach the max connections -- "
                              + JChatServerConfig.maxConnection + " -- "
                              + who.getHostAddress(),
                          3));
            }
            result = 4;
          } else if (reachesIpLimit(who)) {
            if (JChatServerConfig.logMode != 3) {
              TaskExecutor
                  .getInstance()
                  .execute(
                      new DelayLoggerTask(
                          new LogSource(
                              log),
                          "Reject the connection -- reach the max connections from one ip -- "
                              + JChatServerConfig.maxConnectionsPerIp + " -- " + who,
                          3));
            }
            result = 3;
          }
        } catch (Exception e) {
          result = 1;
        }
      } else {
        result = 1;
      }
    } catch (Exception e) {
      result = 1;
    }
    return result;
  }

  /**
   * Counts the active sessions coming from the given network address.
   * @param who
   * @return
   */
  private static boolean reachesIpLimit(InetAddress who) {
    if (JChatServerConfig.maxConnectionsPerIp <= 0) {
      return false;
    }
    if (JChatServerConfig.isNoLimitIp(who.getHostAddress())) {
      return false;
    }
    boolean reachesLimit = false;
    int totalClientHost = 0;
    InetAddress tmpAddr;
    Session2[] activeUsers = Session2.getAllSessions();
    for (Session2 activeUser : activeUsers) {
      tmpAddr = activeUser.getMessageListener().getRemoteInetAddress();
      if (tmpAddr.equals(who)) {
        totalClientHost++;
        if (totalClientHost >= JChatServerConfig.maxConnectionsPerIp) {
          reachesLimit = true;
          break;// for
        }
      }
    }
    return reachesLimit;
  }

  /**
   * Checks to see if the room can take more members.
   * @param room
   * @return
   */
  public static boolean isRoomFull(ChatGroup room) {
    boolean isFull = false;
    if (room.getDefaultPolicy().getSettings().getMaxConnection() != 0) {
      // reach the max number of room members
      if (room.countMembers() >= room.getDefaultPolicy().getSettings().getMaxConnection()) {
        isFull = true;
      }
    }
    return isFull;
  }

}
