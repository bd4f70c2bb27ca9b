/*
 * Runs a daily validity check while the config's level and idle limit are both positive. It asks
 * the verifier to check the network, stores a changed config, and maps any failure to a negative
 * level that is written back; levels -1 and -2 also reset the license.
 */
package unnamed;

import com.alsara.jchat.JChatServerConfig;

final class PeriodicCheckThread extends Thread {
	private ServerVerifier checker;

	PeriodicCheckThread(ServerVerifier verifier) {
		super();
		checker = verifier;
	}

	public final void run() {
		while (!Thread.currentThread().isInterrupted()) {
			// Once the level or the idle limit is no longer positive, the loop breaks and the
			// thread ends.
			if (checker.getConfig().getLevel() > 0
					&& checker.getConfig().getIdleLimit() > 0L) {
				try {
					// Sleeps 24 hours (86,400,000 ms) before each check, so the first check
					// happens a day after start.
					Thread.sleep(1000 * 60 * 60 * 24);
					int level = 0;
					try {
						RoomInfo config;
						// The config is replaced only when the check returns one that is not equal
						// to the current one.
						if (!(config = checker.checkNetwork(checker.getConfig()))
								.equals(checker.getConfig())) {
							checker.setClientInfo(config);
						}
						level = checker.getConfig().getLevel();
					} catch (Exception e1) {
						// Exception types map to levels: AppException -4, ChatException -3,
						// InternalException -2, anything else -1.
						Exception error = e1;
						if (error instanceof AppException) {
							level = -4;
						} else if (error instanceof ChatException) {
							level = -3;
						} else if (error instanceof InternalException) {
							level = -2;
						} else {
							level = -1;
						}
					}
					if (level < 0) {
						ArchiveTemplate cluster = new ArchiveTemplate();
						cluster.size();
						// Levels -3 and -4 are stored as they are; -1 and -2 both reset the
						// license and store -1.
						switch (level) {
						case -3:
							checker.getConfig().setLevel(-3);
							break;
						case -4:
							checker.getConfig().setLevel(-4);
							break;
						default:
							JChatServerConfig.getLicense().reset();
							checker.getConfig().setLevel(-1);
							break;
						}
					}
				} catch (Exception e) {
					// Restores the interrupt flag so that the loop condition ends the thread;
					// other exceptions are ignored and the loop continues.
					if (e instanceof InterruptedException) {
						Thread.currentThread().interrupt();
					}
				}
			} else {
				// 此线程用于周期请求外部检查服务器，以判断有效期情况等
				break;
			}
		}
	}
}
