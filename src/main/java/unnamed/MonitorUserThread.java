package unnamed;

/**
 * a thread to clean up timed-out user connections
 */
public class MonitorUserThread extends java.lang.Thread {

  private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(MonitorUserThread.class);
  
  public MonitorUserThread() {
  	super.setName("MonitorUser Thread");
  }

  /**
   * Once a minute, walks all sessions. It updates the idle status of logged-in users in status 0
   * or 1, and disconnects sessions whose listener is missing or disconnected, or that have been
   * inactive longer than userTimeout.
   */
  public void run() {
    while (!java.lang.Thread.currentThread().isInterrupted()) {
      try {
        java.lang.Thread.sleep(60000);
        Session2[] tmpUsers = Session2.getAllSessions();
        long now = System.currentTimeMillis();
        long lastActiveTime = 0L;
        boolean shouldkill = false;
        for (int i = 0; i < tmpUsers.length; i++) {
          Session2 user = tmpUsers[i];
          if (user != null) {
        	  lastActiveTime = user.getLastActiveTime();
        	  // monitor user idle time
        	  if (user.isLoggedIn() && (user.getStatus() == 0 || user.getStatus() == 1)) {
                  long idle = now - user.getCreateTime();
                  // Timeouts are configured in seconds, e.g. 300 becomes 300000 ms. Status 1 means
                  // over the limit, 0 means under.
                  int idleStatus = (idle > com.alsara.jchat.JChatServerConfig.userIdleTimeout * 1000) ? 1 : 0;
                  if (user.getStatus() != idleStatus) {
                	  user.setStatus(idleStatus); 
                	  // Broadcast only on a change, so users whose state is unchanged cause no
                	  // traffic.
                	  UserStatusHandler.getInstance().broadcastStatus(user.getContext(), user, idleStatus, false);
                  }
        	  }
        	  shouldkill = (user.getMessageListener() == null || !user.getMessageListener().isConnected()
                || (now - lastActiveTime) > com.alsara.jchat.JChatServerConfig.userTimeout * 1000);
            if (shouldkill) {
	                // kill it
            	if(com.alsara.jchat.JChatServerConfig.logMode != 3) {
	        		com.alsara.core.util.TaskExecutor.getInstance().execute(new com.alsara.core.util.DelayLoggerTask(new com.alsara.core.util.LogSource(
	        			logger),"Ping time out, kill the connection:" + user.getName(),3));
            	}
            	ClientModes.onDisconnect(user.getMessageListener());	
    	    }
          }
        }
      }
      catch (java.lang.Exception e) {
        // Restoring the interrupt flag ends the loop after logging. Other errors are logged and
        // the loop keeps running.
        if (e instanceof java.lang.InterruptedException) {
          java.lang.Thread.currentThread().interrupt();
        }
        com.alsara.core.util.TaskExecutor.getInstance().execute(new com.alsara.core.util.DelayLoggerTask(new com.alsara.core.util.LogSource(
			logger),"MonitorUser error: " + e,2));

      }
    }
  }
}
