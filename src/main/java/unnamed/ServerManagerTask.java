package unnamed;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.apache.mina.common.ConnectFuture;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

/**
 * Background thread that checks remote servers every 10 seconds. It pings connected ones, connects
 * the others, marks silent ones dead, and reloads channels about once an hour.
 */
class ServerManagerTask extends Thread {
	// Fields
	static final Logger logger = Logger.getLogger(ServerManagerTask.class);
	static ConcurrentHashMap sessions = new ConcurrentHashMap();
	private int checkCount = 0;
	private SocketClient connector;
	ChannelRouter serverManager;

	// Construction
	/**
	 * Create a thread for checking server status, and check server pings.
	 *
	 * @param server
	 *            server Manager
	 */
	public ServerManagerTask(ChannelRouter server) {
		setName("ServerManagerTask Thread");

		serverManager = server;
		DefaultServerHandler handler = new DefaultServerHandler();
		handler.setHandler(new ClientSessionListener(
				this));
		connector = new SocketClient(handler);
	}

	// Marks a known server as dead and releases the rooms it was recording
	final void markServerDead(ConnectionTarget rem,
			String info) {
		// Servers the manager does not know are ignored without logging.
		if (serverManager.getSession(rem
				.getName()) != null) {

			if (rem.getSession() != null) {
				ProtocolSession ioSession = rem.getSession();
				// The session is closed before the registry and status updates.
				ioSession.close(0);
			}
			rem.resetSequence(0);
			JChatServerConfig.getRegistry().unregisterServer(
					rem.getName());
			JChatServerConfig.getRegistry()
					.releaseServer(rem.getName());
			serverManager.releaseSession(rem.getName());
			serverManager.updateSessionState(4, rem.getName());

			// Rooms recorded by the dead server
			ChatGroup[] channels = ChatGroup
					.getAllGroups();
			for (int i = 0; i < channels.length; i++) {
				ChatGroup server2 = channels[i];
				server2.removeInvitesFor(rem.getName());
				ChatRoom2[] rooms = server2.getRooms();
				for (int k = 0; k < rooms.length; k++) {
					ChatRoom2 room = rooms[k];
					// Only recording rooms whose access rules equal the dead server are reset.
					// Recording is switched off, empty settings are set, and join time and user
					// counter go to zero.
					if (!room.isRecording()) {
						continue;
					}
					ConnectionTarget owner = room.getAccessRules();
					if (owner.equals(rem)) {
						room.setRecording(false);
						room
								.setAccessRules(new ConnectionTarget(
										""));
						room.setJoinTime(0L);
						room.setUserCounter(0);
					}
				}
			}

			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger),
							"server dead: " + rem.getName() + " -- " + info,
							2));
		}
	}

	/**
	 * Check all the JChat mini-servers to ensure that they are still currently
	 * online, and change status to 'online' or 'offline' accordingly.
	 */
	@Override
	public void run() {
		// Runs until interrupted. The outer catch restores the interrupt flag, so an interrupted
		// sleep ends the loop.
		for (; !Thread.currentThread().isInterrupted();) {
           
			try {
				// Ping servers to verify status

				try {
					// Check server status
					ConnectionTarget[] servers = JChatServerConfig.getHandler().getSessions();
					for (int k = 0; k < servers.length; k++) {
						ConnectionTarget rem = servers[k];
						// The local server needs no ping
						if (this.serverManager.isSelf(rem)) {
							// The local server is not pinged. Its error count is set to the
							// current session count instead.
							rem.setErrorCount(Session2.getSessionCount());
							continue;
						}
						// Thread count 0 takes the ping-and-timeout branch; any other value starts
						// a connect.
						if (rem.getThreadCount() == 0) {
							// connected: ping it and check for time out
							if (rem.getSession() != null
									&& rem.getSession().isConnected()) {
								Message2 p = new Message2("SP");
								rem.getSession().write2(p);
							}
							long currentTime = System.currentTimeMillis();
							// 180000 ms is 3 minutes since getStartTime(). Servers whose request
							// count is 4 are not marked again.
							if ((rem.getRequestCount() != 4
									&& currentTime - rem.getStartTime() >= 180000L)) {
								// not yet marked dead, but looks dead
								markServerDead(rem, "ping time out");
							}
						} else {
							// not connected: try to connect
							ConnectFuture future2 = (ConnectFuture) this.connector
									.connect(rem.getBindHost(), rem
											.getLocalPort());
							// Reset right after starting the connect, before the outcome is known.
							// The next pass therefore applies the timeout check and pings only if
							// a session is connected.
							rem
									.setThreadCount(0);
							future2.addListener(new ConnectListener2(this,
									rem));
						}
					}
				} catch (Exception e) {
					TaskExecutor.getInstance().execute(
							new DelayLoggerTask(new LogSource(logger),
									"ServerManagerTask -- check server status error: "
											+ e, 2));
				}

				checkCount++;

				// Check again server manager settings
				if (this.checkCount * 10000L == 3600000L) {
					this.checkCount = 0;
					try {
						this.serverManager.loadChannels();
						this.serverManager.resolveChannels();
					} catch (Exception e) {
						TaskExecutor.getInstance().execute(
								new DelayLoggerTask(new LogSource(logger),
										"CheckServerStatusTask -- update server manager error: "
												+ e,
										2));
					}
				}

				// Thread sleep
				Thread.sleep(10000L);
			} catch (Exception ex) {
				// An exception reaching this catch skips the sleep, so the next pass starts at
				// once.
				if (ex instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
				TaskExecutor.getInstance().execute(
						new DelayLoggerTask(new LogSource(logger),
								"Server manager task error:" + ex,
								2));
			}
		}
	}
}
