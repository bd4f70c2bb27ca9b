/*
 * A background thread that, once a minute, walks every chat group. For each group whose stats
 * collector reports running, it calls checkSchedule on every room's extension handler.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

import org.apache.log4j.Logger;

public class ChatTimeChecker extends Thread {
    private static final Logger logger = Logger.getLogger(ChatTimeChecker.class);
    
	public ChatTimeChecker() {
		
		super.setName("CheckChatTime Thread");
	}

	public void run() {
		// The loop exits only through interruption. An InterruptedException restores the flag, so
		// the loop ends after logging; any other exception is logged and the check repeats the
		// next minute.
		while (!Thread.currentThread().isInterrupted()) {
			try {
				// The sleep comes first, so the first check runs one minute after the thread
				// starts.
				Thread.sleep(60000);
				
				ChatGroup[] roomInstances = ChatGroup.getAllGroups();
				for (int i = 0; i < roomInstances.length; i++) {
					if (roomInstances[i].getStatsCollector().isRunning()) {
						ChatRoom2[] rooms = roomInstances[i].getRooms();
						for (int j = 0; j < rooms.length; j++) {
							rooms[j].getExtensionHandler().checkSchedule();
						}
					}
				}
		   } catch (Exception e) {
			   if(e instanceof InterruptedException) {
				   Thread.currentThread().interrupt();
			   }
	           TaskExecutor.getInstance().execute(
	        		   new DelayLoggerTask(new LogSource(logger), "CheckChatTime error:" + e, 2));
		   }
		}
	}
}
