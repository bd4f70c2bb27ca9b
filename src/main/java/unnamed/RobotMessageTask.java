/*
 * Runs as a background thread. Once a second it walks every group, and in hidden groups it sends
 * each occupied room the next message from that room's rotating rule set, once the set is enabled
 * and due. Each rule set holds its own last send time and interval. An interrupt ends the loop;
 * any other exception is logged and the loop goes on.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.TaskExecutor;
import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;

public class RobotMessageTask extends Thread {
	private final static Logger logger = Logger.getLogger(RobotMessageTask.class);

	public RobotMessageTask() {
		setName("SendRobotMessageTask Thread");
	}

	@Override
	public void run() {
		// Catching InterruptedException clears the thread's interrupt flag, so the catch block
		// sets it again and this check then ends the loop.
		while (!Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(1000);

				ChatGroup[] groups = ChatGroup.getAllGroups();
				long now = System.currentTimeMillis();
				for (ChatGroup group : groups) {
					if (group.isHidden()) {
						ChatRoom2[] rooms = group.getRooms();
						for (int i = 0; i < rooms.length; i++) {
							ChatRoom2 room = rooms[i];
							if (room.getUserCount() > 0) {
								RotatingRuleSet ruleSet = room.getListHandler();
								if (ruleSet.isEnabled())
									if (now - ruleSet.getLastTime() >= ruleSet.getInterval() * 1000) {
										ruleSet.setLastTime(now);
										TextStyle rule = ruleSet.nextRule();
										if (rule != null) {
											// The rule's font name carries the message text, and
											// each style flag is sent as "1" or "0".
											Message2 msg = new Message2("RobotMessage");
											msg.addParam("msg", rule.getFontName());
											msg.addParam("b", rule.getBold() ? "1" : "0");
											msg.addParam("i", rule.getItalic() ? "1" : "0");
											msg.addParam("u", rule.getUnderline() ? "1" : "0");
											msg.addParam("s", String.valueOf(rule.getFontSize()));
											msg.addParam("c", String.valueOf(rule.getColor()));
											room.broadcastFiltered(msg, null, null, 0);
										}
									}
							}
						}
					}
				}
			} catch (Exception e) {
				// The error is still logged once before the loop exits.
				if (e instanceof InterruptedException)
					Thread.currentThread().interrupt();
				TaskExecutor.getInstance().execute(
						new DelayLoggerTask(new LogSource(logger), new StringBuilder(
								"SendRobotMessageTask error:").append(e).toString(), 2));
			}
		}
	}
}
