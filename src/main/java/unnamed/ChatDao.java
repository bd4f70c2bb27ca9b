/*
 * Reads and writes the chat server's database tables for chat groups, friend groups, server
 * records, IP domains, online counts, login sessions, bots and monitors, and applies the
 * per-database schema script. Each public method builds its own AbstractDBOperator from the shared
 * pool, prepares one statement, binds parameters by position, runs it and closes the operator in a
 * finally block. Failures never reach the caller: the exception is handed to TaskExecutor as a
 * DelayLoggerTask, and the method returns false, null, zero or an empty list or array. Boolean
 * results mean at least one row changed, except in resetRoomsServer, where they mean no exception
 * was thrown.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;
import com.alsara.jchat.metadata.DatabaseScript;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class ChatDao extends NullChannelStore {
	/**
	 * Failures are not written here directly; the logger is wrapped in a LogSource and passed to a
	 * DelayLoggerTask that TaskExecutor runs.
	 */
	private static final Logger logger = Logger.getLogger(ChatDao.class);

	/**
	 * Shared by all methods as the source of a new operator per call; updateDatabaseStructure also
	 * checks its runtime class to pick which schema script to load.
	 */
	private DatabasePool databaseType;

	public ChatDao(DatabasePool databaseType) {
		this.databaseType = databaseType;
	}

	/**
	 * Runs each child of the given element as its own update, in document order, reusing one
	 * operator by preparing it again for each statement. The first SQLException stops the loop, so
	 * earlier statements stay applied and later ones are skipped. The caller passes a single sql
	 * element, not the whole sql-list.
	 */
	private static void executeScriptSql(AbstractDBOperator operator, Message2 sqlList) throws SQLException {
		List<Message2> sqls = sqlList.getChildren();
		Message2 sql;
		for (int j = 0; j < sqls.size(); j++) {
			sql = sqls.get(j);
			operator.prepare(sql.getValue());
			operator.executeUpdate();
		}
	}

	/**
	 * get the group list
	 */
	public final CopyOnWriteArrayList getChatGroups() {
		// A CopyOnWriteArrayList is returned so callers can iterate it while other threads change
		// it.
		CopyOnWriteArrayList roomList = new CopyOnWriteArrayList();
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		try {
			// Only enabled groups are read, because the flag is bound to true.
			operator.prepare("select chat_group_id,group_name from chat_group where enable=?");
			operator.setBoolean(1, true);
			ResultSet result = operator.executeQuery();
			while (result.next()) {
				// room info
				String groupId = (String.valueOf(result.getLong("chat_group_id")));
				String groupName = result.getString("group_name");

				// create new room info and add to group list
				ChatGroup room = RoomFactory.createRoom(JChatServerConfig.getLicense().getInfo(), groupId,
						groupName);
				roomList.add(room);
			}
		} catch (Exception e) {
			// Clearing drops any rooms built before the error, so callers get either the full list
			// or an empty one, never a partial list.
			roomList.clear();

			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger), "get group list error: " + e, 2));
		} finally {
			operator.close();
		}
		return roomList;
	}

	/**
	 * get group information
	 */
	public final ChatGroup getChatGroup(String groupName) {
		ChatGroup roomInfo = null;
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		try {
			// Matches on name plus the enabled flag, so a disabled group with this name yields
			// null, just like a missing one.
			operator.prepare("select chat_group_id from chat_group where group_name=? and enable=?");
			operator.setString(1, groupName);
			operator.setBoolean(2, true);
			ResultSet result = operator.executeQuery();
			// Only the first matching row is used; any further rows with the same name are
			// ignored.
			if (result.next()) {
				// room info
				String groupId = String.valueOf(result.getLong("chat_group_id"));

				// create new room info
				roomInfo = RoomFactory.createRoom(JChatServerConfig.getLicense().getInfo(), groupId, groupName);
			}
		} catch (Exception e) {
			// Resetting to null means a failure after the room was built still reports "not found"
			// to the caller.
			roomInfo = null;

			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
					"get group error: " + e, 2));
		} finally {
			operator.close();
		}
		return roomInfo;
	}


	/**
	 * get friend group list
	 */
	public final ArrayList getFriendGroups() {
		ArrayList groupList = new ArrayList();
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		try {
			// No filter is applied, so every friend group row is returned, unlike getChatGroups,
			// which drops disabled rows.
			operator.prepare("select friend_group_id,friend_group_name from friend_group");
			ResultSet result = operator.executeQuery();
			while (result.next()) {
				// group info
				String group_id = String.valueOf(result.getLong("friend_group_id"));
				String group_name = result.getString("friend_group_name");

				// create new group info and add to group list
				FriendGroup group = new FriendGroup(group_name, group_id);
				groupList.add(group);
			}
		} catch (Exception e) {
			groupList.clear();

			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
					"get friend group error: " + e, 2));
		} finally {
			operator.close();
		}
		return groupList;
	}

// server info
	/**
	 * delete all server info
	 */
	public final boolean deleteServerInfo() {
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		try {
			operator.prepare("delete from server_info");
			// Returns false on an empty table as well as on error, since zero deleted rows counts
			// as not done.
			result = (operator.executeUpdate() > 0);
		} catch (Exception e) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
					"delete server info error: " + e, 2));
		} finally {
			operator.close();
		}
		return result;
	}

	/**
	 * update server info
	 */
	public final boolean updateServerInfo(ConnectionTarget serverInfo) {
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		try {
			// The row is found by server_id, which is bound last from getName(); a server with no
			// row gives false and nothing is inserted.
			operator.prepare("update server_info set address=?,port=?,address_s=?,port_s=?,enable_s=?,"
					+ "address_h=?,port_h=?,enable_h=?,status=? where server_id=?");
			// The counter keeps the bind order tied to the column order in the SQL text; the
			// setters below must stay in that order.
			int i = 1;
			operator.setString(i++, serverInfo.getBindHost());
			operator.setInt(i++, serverInfo.getLocalPort());
			// Column mapping used by both update and insert, and reversed in getServerInfoList and
			// getServerInfo: bindHost to address, localPort to port, publicHost to address_s,
			// proxyPort to port_s, enabled to enable_s, serverHost to address_h, remotePort to
			// port_h, running to enable_h, requestCount to status.
			operator.setString(i++, serverInfo.getPublicHost());
			operator.setInt(i++, serverInfo.getProxyPort());
			operator.setBoolean(i++, serverInfo.isEnabled());
			operator.setString(i++, serverInfo.getServerHost());
			operator.setInt(i++, serverInfo.getRemotePort());
			operator.setBoolean(i++, serverInfo.isRunning());
			operator.setInt(i++, serverInfo.getRequestCount());
			operator.setString(i++, serverInfo.getName());
			result = (operator.executeUpdate() > 0);
		} catch (Exception e) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
					"update server info error: " + e, 2));
		} finally {
			operator.close();
		}
		return result;
	}

	/**
	 * add a server info
	 */
	public final boolean addServerInfo(ConnectionTarget serverInfo) {
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		try {
			operator.prepare("insert into server_info(server_id,address,port,address_s,port_s,"
					+ "enable_s,address_h,port_h,enable_h,status) values(?,?,?,?,?,?,?,?,?,?)");
			int i = 1;
			// Here server_id comes first, matching the insert column list; in updateServerInfo the
			// same value is bound last, for the where clause.
			operator.setString(i++, serverInfo.getName());
			operator.setString(i++, serverInfo.getBindHost());
			operator.setInt(i++, serverInfo.getLocalPort());
			operator.setString(i++, serverInfo.getPublicHost());
			operator.setInt(i++, serverInfo.getProxyPort());
			operator.setBoolean(i++, serverInfo.isEnabled());
			operator.setString(i++, serverInfo.getServerHost());
			operator.setInt(i++, serverInfo.getRemotePort());
			operator.setBoolean(i++, serverInfo.isRunning());
			operator.setInt(i++, serverInfo.getRequestCount());
			result = (operator.executeUpdate() > 0);
		} catch (Exception e) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
					"add server info error: " + e, 2));
		} finally {
			operator.close();
		}
		return result;
	}


	/**
	 * get all server info
	 */
	public final ConnectionTarget[] getServerInfoList() {
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		ArrayList serverList = new ArrayList();

		try {
			operator.prepare("select server_id,address,port,address_s,port_s,enable_s,address_h,"
					+ "port_h,enable_h,status from server_info");
			ResultSet result = operator.executeQuery();
			while (result.next()) {
				String serverId = result.getString("server_id");
				String addressS = result.getString("address");
				int portS = result.getInt("port");
				String addressR = result.getString("address_s");
				int portR = result.getInt("port_s");
				boolean enableR = result.getBoolean("enable_s");
				String addressH = result.getString("address_h");
				int portH = result.getInt("port_h");
				boolean enableH = result.getBoolean("enable_h");
				int status = result.getInt("status");

				// Each row is read back through the same field mapping the insert and update
				// methods write, so a stored record comes back with the same values.
				ConnectionTarget serverSettings = new ConnectionTarget(serverId);
				serverSettings.setBindHost(addressS);
				serverSettings.setLocalPort(portS);
				serverSettings.setPublicHost(addressR);
				serverSettings.setProxyPort(portR);
				serverSettings.setEnabled(enableR);
				serverSettings.setServerHost(addressH);
				serverSettings.setRemotePort(portH);
				serverSettings.setRunning(enableH);
				serverSettings.setRequestCount(status);
				serverList.add(serverSettings);
			}
		} catch (Exception e) {
			// On error the partial list is dropped, and the caller gets an empty array rather than
			// null.
			serverList.clear();

			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
					"get server info list error: " + e, 2));
		} finally {
			operator.close();
		}
		// Passing a zero-length typed array lets toArray allocate a ConnectionTarget array of the
		// right size.
		return (ConnectionTarget[]) serverList.toArray(new ConnectionTarget[0]);
	}

	/**
	 * get active server count
	 */
	public final int getActiveServerCount() {
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		int servers = 0;
		try {
			operator.prepare("select count(server_id) from server_info where status!=?");
			// Counts every server row whose status is anything other than 4; rows with status 4
			// are left out of the total.
			operator.setInt(1, 4);
			ResultSet result = operator.executeQuery();
			// A count query always returns one row, so the if only guards against an empty cursor;
			// on error the result stays 0.
			if (result.next()) {
				servers = result.getInt(1);
			}
		} catch (Exception e) {
			servers = 0;

			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger),
							"get actived server info size error: " + e, 2));
		} finally {
			operator.close();
		}
		return servers;
	}

	/**
	 * get server info db
	 *
	 * @param serverId
	 *            the server id
	 */
	public final ConnectionTarget getServerInfo(String serverId) {
		ConnectionTarget serverInfo = null;
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		try {
			operator.prepare("select address,port,address_s,port_s,enable_s,address_h,"
					+ "port_h,enable_h,status from server_info where server_id=?");
			operator.setString(1, serverId);
			ResultSet result = operator.executeQuery();
			if (result.next()) {
				String addressS = result.getString("address");
				int portS = result.getInt("port");
				String addressR = result.getString("address_s");
				int portR = result.getInt("port_s");
				boolean enableR = result.getBoolean("enable_s");
				String addressH = result.getString("address_h");
				int portH = result.getInt("port_h");
				boolean enableH = result.getBoolean("enable_h");
				int status = result.getInt("status");

				// create new server info with the data
				serverInfo = new ConnectionTarget(serverId);
				serverInfo.setBindHost(addressS);
				serverInfo.setLocalPort(portS);
				serverInfo.setPublicHost(addressR);
				serverInfo.setProxyPort(portR);
				serverInfo.setEnabled(enableR);
				serverInfo.setServerHost(addressH);
				serverInfo.setRemotePort(portH);
				serverInfo.setRunning(enableH);
				serverInfo.setRequestCount(status);
			}

		} catch (Exception e) {
			// Setting null on failure keeps a half-filled object from being returned.
			serverInfo = null;

			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
					"get server info error: " + e, 2));
		} finally {
			operator.close();
		}
		return serverInfo;
	}

	/**
	 * get ip domain info
	 */
	public final NameValuePair[] getIpDomains() {
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		ArrayList domainList = new ArrayList();
		try {
			operator.prepare("select ip_domain_id,ip,domain from ip_domain");
			ResultSet result = operator.executeQuery();
			while (result.next()) {
				int id = result.getInt("ip_domain_id");
				String ip = result.getString("ip");
				String domain = result.getString("domain");

				// The constructor order is id, ip, domain, matching the selected columns.
				NameValuePair pair = new NameValuePair(id, ip, domain);
				domainList.add(pair);
			}
		} catch (Exception e) {
			domainList.clear();
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
					"get ip domain list error: " + e, 2));
		} finally {
			operator.close();
		}
		return (NameValuePair[]) domainList.toArray(new NameValuePair[0]);
	}


	/**
	 * update server online users
	 */
	public final boolean updateServerOnlineUsers(int connections, int logins) {
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		boolean result = false;
		try {
			operator.prepare("update group_online_users set connection_numbers=?,login_numbers=? where server_id=?");
			operator.setInt(1, connections);
			operator.setInt(2, logins);
			// The row to update is the local server's own, named by the configured server
			// settings; other servers are changed only through the overload below.
			operator.setString(3, JChatServerConfig.getServerSettings().getName());
			// Returns false if no group_online_users row exists for this server yet; no row is
			// inserted.
			result = operator.executeUpdate() > 0;
		} catch (Exception e) {
			result = false;

			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger),
							"update server online users error: " + e, 2));
		} finally {
			operator.close();
		}
		return result;
	}

	/**
	 * update the online users of the given server
	 */
	public final boolean updateServerOnlineUsers(String serverId, int connections, int logins) {
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		boolean result = false;
		try {
			operator.prepare("update group_online_users set connection_numbers=?,login_numbers=? where server_id=?");
			operator.setInt(1, connections);
			operator.setInt(2, logins);
			// Same statement as the overload above, but the target server is given by the caller,
			// for example when writing counts on behalf of another server.
			operator.setString(3, serverId);
			result = operator.executeUpdate() > 0;
		} catch (Exception e) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger),
							"update server online users error: " + e, 2));
		} finally {
			operator.close();
		}
		return result;
	}

	/**
	 * get all server connection numbers
	 */
	public final void updateServerConnectionNumbers(ConnectionTarget[] serverSettingsForUpdate) {
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		try {
			// Prepared once and re-executed with a new binding for each element, so the statement
			// is built only once however many servers are passed.
			operator.prepare("select sum(connection_numbers) from group_online_users where server_id=?");
			for (int i = 0; i < serverSettingsForUpdate.length; i++) {
				operator.setString(1, serverSettingsForUpdate[i].getName());
				ResultSet result = operator.executeQuery();
				// SUM over no matching rows yields SQL NULL, which JDBC getInt reads as 0, so a
				// server without an online-users row gets 0.
				if (result.next()) {
					int userNumbers = result.getInt(1);
					// The summed connection count is stored through setErrorCount on the passed
					// object; the array is changed in place and nothing is returned.
					serverSettingsForUpdate[i].setErrorCount(userNumbers);
				}
			}
		} catch (Exception e) {

			// An exception part-way through leaves earlier elements updated and later ones
			// untouched.
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
					"get all server connection numbers error: " + e, 2));
		} finally {
			operator.close();
		}
	}

	/**
	 * update server info server status
	 */
	public final boolean updateServerStatus(int status, String serverId) {
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		boolean result = false;
		try {
			operator.prepare("update server_info set status=? where server_id=?");
			operator.setInt(1, status);
			operator.setString(2, serverId);
			result = (operator.executeUpdate() > 0);
		} catch (Exception e) {
			result = false;
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
					"update server info server status error: " + e, 2));
		} finally {
			operator.close();
		}
		return result;
	}

	/**
	 * reset rooms server info
	 */
	public final boolean resetRoomsServer(String source, String target) {
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		boolean result = false;
		try {
			// Every room row whose server_id equals target is moved to source, and its load state
			// is cleared: load_time 0, loaded false, user_numbers 0 and an empty online_user_list.
			operator.prepare("update room set server_id=?,load_time=?,loaded=?,user_numbers=?,"
					+ "online_user_list=? where server_id=?");
			operator.setString(1, source);
			operator.setLong(2, 0l);
			operator.setBoolean(3, false);
			operator.setInt(4, 0);
			operator.setString(5, "");
			operator.setString(6, target);
			operator.executeUpdate();
			// Set to true once the update runs, even if no room matched, unlike the row-count
			// checks used elsewhere.
			result = true;
		} catch (Exception e) {
			result = false;
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
					"update all rooms error: " + e, 2));
		} finally {
			operator.close();
		}
		return result;
	}

	/**
	 * delete admin chat mode user login session
	 */
	public final boolean deleteAdminChatModeSessions(String serverId) {
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		try {
			// Removes only sessions recorded for the given server; false means none were found or
			// the delete failed.
			operator.prepare("delete from admin_chat_mode_user_login_session where server_id=?");
			operator.setString(1, serverId);
			result = (operator.executeUpdate() > 0);
		} catch (Exception e) {

			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
					"delete admin chat mode user login session error: " + e, 2));
		} finally {
			operator.close();
		}
		return result;
	}

	/**
	 * delete user login session
	 */
	public final boolean deleteUserLoginSessions(String serverId) {
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		try {
			// Same as the admin-mode delete above but for the user_login_session table; zero rows
			// removed also returns false.
			operator.prepare("delete from user_login_session where server_id=?");
			operator.setString(1, serverId);
			result = (operator.executeUpdate() > 0);
		} catch (Exception e) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
					"delete user login session error: " + e, 2));
		} finally {
			operator.close();
		}
		return result;
	}




	/**
	 * update database structure
	 */
	public final boolean updateDatabaseStructure() {
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		boolean result = false;
		try {
			// get database type
			String databaseType = null;
			// The pool's class chooses the script: mysql, odbc, oracle or hsqldb, and any other
			// class falls back to derby.
			if (this.databaseType instanceof ServiceWrapper) {
				databaseType = "mysql";
			} else if (this.databaseType instanceof DefaultSessionHandler) {
				databaseType = "odbc";
			} else if (this.databaseType instanceof ChatIoFilter) {
				databaseType = "oracle";
			} else if (this.databaseType instanceof HsqldbDatabaseType) {
				databaseType = "hsqldb";
			} else {
				databaseType = "derby";
			}

			Message2 doc = DatabaseScript.getDatabaseScript(databaseType);
			// With no script for the key, nothing runs and false is returned without a log entry.
			if (doc != null) {
				List<Message2> tables = doc.getChildren();
				// Each child of the script root is one table; its name is the table name checked
				// against the live schema.
				for (Message2 table : tables) {
					String tableName = table.getName();
					Message2 sqlList = table.getChild("sql-list");
					if (sqlList != null) {
						List<Message2> sqls = sqlList.getChildren();
						for (Message2 sql : sqls) {
							// A missing type param throws a NullPointerException, which ends the
							// whole update with false; statements already run are kept.
							String type = sql.getParam("type").getValue();
							// Create statements run only when the table is absent, so running the
							// script again does not recreate existing tables.
							if (type.equals("create")) {
								if (!operator.hasTable(tableName)) {
									executeScriptSql(operator, sql);
								}
							} else if (type.equals("alter")) {
								// A column-level alter runs only when it would change something: a
								// drop runs if the column exists, any other action (for example an
								// add) runs if the column is missing.
								if (sql.getParam("column") != null) {
									String value = sql.getParam("column").getValue();
									String action = "";
									if (sql.getParam("action") != null) {
										action = sql.getParam("action").getValue();
									}

									if (action.length() > 0 && action.equalsIgnoreCase("drop")) {
										if (operator.hasColumn(tableName, value)) {
											executeScriptSql(operator, sql);
										}
									} else {
										if (!operator.hasColumn(tableName, value)) {
											executeScriptSql(operator, sql);
										}
									}
								} else if (operator.hasTable(tableName)) {
									executeScriptSql(operator, sql);
								}
							} else if (type.equals("drop")) {
								// Drop statements run only if the table is still present; any
								// other type value is skipped silently.
								if (operator.hasTable(tableName)) {
									executeScriptSql(operator, sql);
								}
							}
						}
					}
				}
				// True means the whole script was walked without an exception, not that any
				// statement ran.
				result = true;
			}
		} catch (Exception e) {
			result = false;

			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
					"update database structure error: " + e, 2));
		} finally {
			operator.close();
		}
		return result;
	}


// groups
	/**
	 * update group
	 */
	public final boolean updateGroup(ChatGroup group, boolean enable) {
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		boolean result = false;
		try {
			// The row is found by its current group name and its id is replaced with the group's
			// owner id, so renaming a group is not possible through this method.
			operator.prepare("update chat_group set chat_group_id=?,group_name=?,enable=? where group_name=?");
			int i = 1;
			// A non-numeric owner id throws NumberFormatException, which is caught and returns
			// false before any update runs.
			operator.setLong(i++, Long.parseLong(group.getOwnerId()));
			operator.setString(i++, group.getGroupName());
			operator.setBoolean(i++, enable);
			operator.setString(i++, group.getGroupName());
			result = (operator.executeUpdate() > 0);
		} catch (Exception e) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
					"update group error: " + e, 2));
		} finally {
			operator.close();
		}
		return result;
	}

	/**
	 * add group
	 */
	public final boolean addGroup(String groupId, String groupName, boolean enable) {
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		boolean result = false;
		try {
			int i = 0;
			StringBuffer sqlBuffer = new StringBuffer();
			// A null or empty id leaves chat_group_id out of the insert; otherwise the id must
			// parse as a long or the call returns false.
			if (groupId != null && groupId.length() != 0) {
				sqlBuffer.append("insert into chat_group(chat_group_id,group_name,enable) values(?,?,?)");
				operator.prepare(sqlBuffer.toString());
				// Pre-increment keeps the later indexes right on both paths: with an id, name and
				// enable bind to 2 and 3; without one, to 1 and 2.
				operator.setLong(++i, Long.parseLong(groupId));
			} else {
				sqlBuffer.append("insert into chat_group(group_name,enable) values(?,?)");
				operator.prepare(sqlBuffer.toString());
			}
			operator.setString(++i, groupName);
			operator.setBoolean(++i, enable);
			result = (operator.executeUpdate() > 0);
		} catch (Exception e) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
					"add group error: " + e, 2));
		} finally {
			operator.close();
		}
		return result;
	}


	public final boolean addCrrcBot(ChatSession bot) {
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		try {
			// Maps session fields onto columns: sessionId to crrc_bot_id, ownerId to server_id,
			// sessionType to type, targetId to account, remark to password, online flag to enable.
			operator.prepare("insert into crrc_bot(crrc_bot_id,server_id,type,account,password,enable) values(?,?,?,?,?,?)");
			operator.setString(1, bot.getSessionId());
			operator.setString(2, bot.getOwnerId());
			operator.setInt(3, bot.getSessionType());
			operator.setString(4, bot.getTargetId());
			operator.setString(5, bot.getRemark());
			operator.setBoolean(6, bot.isOnline());
			result = operator.executeUpdate() > 0;
		} catch (Exception e) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
					"add crrc bot: " + e, 2));
		} finally {
			operator.close();
		}
		return result;
	}


	/**
	 * delete crrc info db
	 *
	 * @return true, succeed; false, OR VICE VERSA.
	 */
	public final boolean deleteCrrcBot(String botId) {
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		try {
			operator.prepare("delete from crrc_bot where crrc_bot_id=?");
			operator.setString(1, botId);
			result = operator.executeUpdate() > 0;
		} catch (Exception e) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
					"delete crrc bot: " + e, 2));
		} finally {
			operator.close();
		}
		return result;
	}

	/**
	 * update crrc info db
	 *
	 * @return true, succeed; false, OR VICE VERSA.
	 */
	public final boolean updateCrrcBot(String id, String password, boolean enable) {
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		try {
			// Only password and the enable flag change; server, type and account stay as stored.
			operator.prepare("update crrc_bot set password=?,enable=? where crrc_bot_id=?");
			operator.setString(1, password);
			operator.setBoolean(2, enable);
			operator.setString(3, id);
			result = operator.executeUpdate() > 0;
		} catch (Exception e) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
					"update crrc bot: " + e, 2));
		} finally {
			operator.close();
		}
		return result;
	}

	@Override
	public final CopyOnWriteArrayList getChannelList() {
		// Rows are loaded in the same column order addCrrcBot writes them, so the constructor
		// receives id, serverId, type, account, password and enable.
		CopyOnWriteArrayList botList = new CopyOnWriteArrayList();
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		try {
			operator.prepare("select crrc_bot_id,server_id,type,account,password,enable from crrc_bot");
			ResultSet rs = operator.executeQuery();
			while (rs.next()) {
				String id = rs.getString("crrc_bot_id");
				String serverId = rs.getString("server_id");
				int type = rs.getInt("type");
				String account = rs.getString("account");
				String password = rs.getString("password");
				boolean enable = rs.getBoolean("enable");

				botList.add(new ChatSession(id, serverId, type, account, password, enable));
			}
		} catch (Exception e) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
					"get crrc bot list error: " + e, 2));
			// The list is cleared after the log task is queued, so a failure returns an empty
			// list, not a partial one.
			botList.clear();
		} finally {
			operator.close();
		}
		return botList;
	}

	@Override
	public final CopyOnWriteArrayList getChannelsFor(ChatSession bot) {
		CopyOnWriteArrayList botList = new CopyOnWriteArrayList();
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		try {
			// Loads only the monitors whose crrc_bot_id matches the given bot's session id.
			operator.prepare("select crrc_monitor_id,chat_group_id,account,active,enable from "
					+ "crrc_monitor where crrc_bot_id=?");
			operator.setString(1, bot.getSessionId());
			ResultSet rs = operator.executeQuery();
			while (rs.next()) {
				String id = rs.getString("crrc_monitor_id");
				long groupId = rs.getLong("chat_group_id");
				String account = rs.getString("account");
				boolean active = rs.getBoolean("active");
				boolean enable = rs.getBoolean("enable");

				// The numeric chat_group_id is turned back into a string, and the bot's session id
				// fills the bot field, since it is not selected.
				botList.add(new ChatRoom(String.valueOf(groupId), id, bot.getSessionId(), account, active, enable));
			}
		} catch (Exception e) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
					"get crrc monitor list error: " + e, 2));
			botList.clear();
		} finally {
			operator.close();
		}
		return botList;
	}


	public final boolean addCrrcMonitor(ChatRoom monitor) {
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		try {
			operator.prepare("insert into crrc_monitor(crrc_monitor_id,chat_group_id,crrc_bot_id,"
					+ "account,active,enable) values(?,?,?,?,?,?)");
			operator.setString(1, monitor.getMonitorId());
			// The group id must be numeric; otherwise the parse fails before the insert and false
			// is returned.
			operator.setLong(2, Long.parseLong(monitor.getGroupId()));
			operator.setString(3, monitor.getBotId());
			operator.setString(4, monitor.getAccount());
			operator.setBoolean(5, monitor.isActive());
			operator.setBoolean(6, monitor.isEnabled());
			result = operator.executeUpdate() > 0;
		} catch (Exception e) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
					"add crrc monitor: " + e, 2));
		} finally {
			operator.close();
		}
		return result;
	}

	@Override
	public final boolean deleteMonitor(ChatRoom monitor) {
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		try {
			// Removes the monitor row itself, matched by monitor id alone.
			operator.prepare("delete from crrc_monitor where crrc_monitor_id=?");
			operator.setString(1, monitor.getMonitorId());
			result = operator.executeUpdate() > 0;
		} catch (Exception e) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
					"delete crrc monitor: " + e, 2));
		} finally {
			operator.close();
		}
		return result;
	}

	@Override
	public final boolean removeMember(ChatRoom monitor) {
		boolean result = false;
		AbstractDBOperator operator = new AbstractDBOperator(this.databaseType);
		try {
			// Despite the name, no row is deleted: the monitor's current active and enable flags
			// are written back to its existing row.
			operator.prepare("update crrc_monitor set active=?,enable=? where crrc_monitor_id=?");
			operator.setBoolean(1, monitor.isActive());
			operator.setBoolean(2, monitor.isEnabled());
			operator.setString(3, monitor.getMonitorId());
			result = operator.executeUpdate() > 0;
		} catch (Exception e) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
					"update crrc monitor: " + e, 2));
		} finally {
			operator.close();
		}
		return result;
	}
}
