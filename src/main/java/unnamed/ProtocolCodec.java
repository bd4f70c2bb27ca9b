package unnamed;

import com.alsara.jchat.JChatServerConfig;

/**
 * Base of the embedded database servers (HsqlServerService, DerbyDatabaseServer) that the chat
 * server hosts itself when fcserver.xml has database-server enable="On".
 */
public abstract class ProtocolCodec extends AbstractSocketClient {

	public abstract void start() throws Exception;

	public abstract void stop();

	/**
	 * Host and port not set by the caller come from the database-server element of fcserver.xml.
	 */
	protected final void initConfig() {
		if (getHost() == null || getHost().length() == 0) {
			setHost(JChatServerConfig.databaseHost);
		}
		if (getPort() <= 0) {
			setPort(JChatServerConfig.databasePort);
		}
	}
}
