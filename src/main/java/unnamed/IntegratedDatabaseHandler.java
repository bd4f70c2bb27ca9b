/*
 * Answers a settings manager's request for the integrated database configuration of one mode. The
 * m parameter selects a settings object built from the group's server link (modes 1, 2, 3 and 5),
 * or the auth-url child of the group config (mode 4). The chosen settings go back to the requester
 * as a child of a clone of the request. The mode's name from the server config table is then
 * logged.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

/**
 * 統合資料庫設定處理器。
 *
 */
public class IntegratedDatabaseHandler extends AbstractRequestHandler {

	private final static Logger logger = Logger.getLogger(IntegratedDatabaseHandler.class);

	private IntegratedDatabaseHandler(){
	}

	/**
	 * Built eagerly; the private constructor leaves getInstance as the only way to obtain a
	 * handler.
	 */
	private static final IntegratedDatabaseHandler instance = new IntegratedDatabaseHandler();

	public static IntegratedDatabaseHandler getInstance(){
		return instance;
	}

	public final void handle(ProtocolSession mysession,Object message){
		Message2 requestMessage = (Message2) message;

		Session2 session2 = findUser(mysession,message);
		if (session2 == null){
			return;
		}
		if (!session2.isLoggedIn()){
			ClientModes.onDisconnect(mysession);
			return;
		}
		ChatGroup group = session2.getContext();
		String sessionName = session2.getName();

		if (!session2.getProfile().getRights().canManageSettings()){
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),"Request integrated database , no permission - " + sessionName,0));
			return;
		}

		int databaseMode = Integer.parseInt(requestMessage.getParam("m").getValue());
		Message2 resourceConfig = null;
		AbstractConnectionPool dbConfig = null;
		// A mode outside the switch leaves both configs null, so the reply is a bare clone of the
		// request.
		switch (databaseMode){
			case 1:
				dbConfig = new MySqlDatabaseSettings(group.getServerLink());
				break;
			case 2:
				dbConfig = new OracleDbSettings(group.getServerLink());
				break;
			case 3:
				dbConfig = new DatabaseConfig2(group.getServerLink());
				break;
			case 5:
				dbConfig = new DatabaseConfig(group.getServerLink());
				break;
			case 4:
				resourceConfig = group.getMailer().loadConfig(true).getChild("auth-url");
				break;
		}

		if (dbConfig != null){
			// The settings object is first given its own message, and a fresh message is then
			// taken from it as the reply child.
			dbConfig.apply(dbConfig.toMessage(true));

			resourceConfig = dbConfig.toMessage(true);
		}

		Message2 msg = null;
		if (resourceConfig != null){
			msg = resourceConfig;
		}

		Message2 configMessage = requestMessage.clone();
		if (msg != null){
			configMessage.addChild(msg.clone());
		}

		session2.getMessageListener().write2(configMessage);

		group.log(session2.getName() + "[ip: " + session2.getClientName() + "] request integrated database configuration mode -- " + String.valueOf(JChatServerConfig.databaseTypes.get(String.valueOf(databaseMode))));
	}
}
