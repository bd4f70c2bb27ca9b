package unnamed;

import java.sql.ResultSet;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

/**
 * @remark Database, check users
 */
public class UserCheckHandler extends ChatGroupDao {
	private static final Logger logger = Logger.getLogger(UserCheckHandler.class);

	/**
	 * Constructs user check handler
	 * 
	 * @param pool
	 *            database connection pool
	 */
	public UserCheckHandler(DatabasePool pool) {
		super(pool);
	}

	/**
	 * @remark database check user
	 */
	@Override
	public final void checkUser(ConfigState stateIn, String userName,
			String userPassword, ChatGroup group, ChatRoom2 room, Session2 session,
			ResponseHandler handler) {
		ConfigState state;
		if (stateIn == null) {
			state = validateCreateRoom(userName, userPassword, group, room);
		} else {
			state = stateIn;
		}
		if (state.getCount() != 12) {
			handler.onResult(state, null);
			return;
		}
	
		AbstractDBOperator operator = new AbstractDBOperator(getConnection());
		try {
			StringBuffer ab = new StringBuffer();
			ab.append("select ");
			ab.append(getConnection().getConfig().getCatalog());
			ab.append(" from ");
			ab.append(getConnection().getConfig().getSchema());
			ab.append(" where ");
			ab.append(getConnection().getConfig().getExtra());
			ab.append("=?");
	
			operator.prepare(ab.toString());
			operator.setString(1, userName);
			ResultSet rs = operator.executeQuery();
			if (rs.next()) {
				String passField = rs.getString(getConnection().getConfig()
						.getCatalog());
				// plain text, otherwise md5 encoded
				boolean passwordMatches = passField.equals(userPassword)
						|| passField.equalsIgnoreCase(JChatServerConfig.statsCounter.md5(
								userPassword, "UTF-8"));
				if (!passwordMatches) {
					state.setCount(1);
				} else {
					boolean adminFound = group.isAdmin(userName);
					if (adminFound && userPassword.length() > 0) {
						state.setCount(5);
					} else {
						state.setCount(0);
					}
				}
			} else {
				state.setCount(4);
			}
		} catch (Exception ex) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger),
							"check user error: " + ex, 2));
			state.setCount(3);
		}
		finally {
			operator.close();
		}
		handler.onResult(state, null);
	}

	/**
	 * @remark database check user exists
	 */
	@Override
	public final void checkUserExists(String nickName, ChatGroup group,
			ChatRoom2 room, Session2 session, ResponseHandler handler) {
		ConfigState state = validateRoomUpdate(nickName, group, session);
		if (state.getCount() != 12) {
			handler.onResult(state, null);
			return;
		}
		
		AbstractDBOperator operator = new AbstractDBOperator(getConnection());
		try {
			StringBuffer ab = new StringBuffer();
			ab.append("select ");
			ab.append(getConnection().getConfig().getCatalog());
			ab.append(" from ");
			ab.append(getConnection().getConfig().getSchema());
			ab.append(" where ");
			ab.append(getConnection().getConfig().getExtra());
			ab.append("=?");
			
			operator.prepare(ab.toString());
			operator.setString(1, nickName);
			ResultSet rs = operator.executeQuery();
			if (rs.next()) {
				state.setCount(2);
			} else {
				state.setCount(3);
			}
		} catch (Exception ex) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger),
							"check user exist error: " + ex, 2));
			state.setCount(3);
		}
		finally {
			operator.close();
		}
		handler.onResult(state, null);
	}
}
