package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.logicalcobwebs.proxool.ProxoolFacade;
import org.logicalcobwebs.proxool.configuration.PropertyConfigurator;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

public class DatabasePool {
	private static final Logger logger = Logger.getLogger(DatabasePool.class);

	protected AbstractConnectionPool config;

	public DatabasePool(AbstractConnectionPool config) {
		super();
		this.config = config;
	}

	public final boolean initialize(boolean flag) {
		boolean result = false;
		AbstractDBOperator dbo = null;
		try {
			Properties props = new Properties();
			props.put("jdbc-0.proxool.alias", config.getUserTable());
			props.put("jdbc-0.proxool.driver-class", config.getDriver());
			props.put("jdbc-0.proxool.driver-url", config.getUrl());
			if (config.getUser().length() > 0) {
				props.put("jdbc-0.user", config.getUser());
			}
			if (config.getPassword().length() > 0) {
				props.put("jdbc-0.password", config.getPassword());
			}
			props.put("jdbc-0.proxool.house-keeping-sleep-time", String
					.valueOf(config.getHouseKeepingSleepTime()));
			props.put("jdbc-0.proxool.house-keeping-test-sql", config
					.getHouseKeepingTestSql());
			props.put("jdbc-0.proxool.maximum-connection-count", String
					.valueOf(config.getMaximumConnectionCount()));
			props.put("jdbc-0.proxool.minimum-connection-count", String
					.valueOf(config.getMinimumConnectionCount()));
			props.put("jdbc-0.proxool.maximum-connection-lifetime", String
					.valueOf(config.getMaximumConnectionLifetime()));
			props.put("jdbc-0.proxool.simultaneous-build-throttle", String
					.valueOf(config.getSimultaneousBuildThrottle()));
			props.put("jdbc-0.proxool.recently-started-threshold", String
					.valueOf(config.getRecentlyStartedThreshold()));
			props.put("jdbc-0.proxool.overload-without-refusal-lifetime", String
					.valueOf(config.getOverloadWithoutRefusalLifetime()));
			props.put("jdbc-0.proxool.maximum-active-time", String
					.valueOf(config.getMaximumActiveTime()));
			props.put("jdbc-0.proxool.verbose", String
					.valueOf(config.isVerbose()));
			props.put("jdbc-0.proxool.trace", String.valueOf(config.isTrace()));
			props.put("jdbc-0.proxool.fatal-sql-exception", config
					.getFatalSqlExceptionMessage());
			props.put("jdbc-0.proxool.prototype-count", String
					.valueOf(config.getPrototypeCount()));
			PropertyConfigurator.configure(props);
			Class.forName("org.logicalcobwebs.proxool.ProxoolDriver");
			result = (dbo = new AbstractDBOperator(this)).isConnected();
		} catch (Exception ex) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger),
							config.getUrl() + " connection error : " + ex, 2));
			result = false;
		} finally {
			if (dbo != null) {
				dbo.close();
			}
		}
		// optionally verify the configured user table and field
		if ((result) && (flag)) {
			dbo = new AbstractDBOperator(this);
			try {
				StringBuffer buff = new StringBuffer();
				buff.append("select ");
				buff.append(config.getExtra());
				buff.append(" from ");
				buff.append(config.getSchema());
				buff.append(" where ");
				buff.append(config.getExtra());
				buff.append("=?");
				dbo.prepare(buff.toString());
				dbo.setString(1, "test");
				dbo.executeQuery();
			} catch (Exception ex) {
				result = false;
				TaskExecutor
						.getInstance()
						.execute(
								new DelayLoggerTask(
										new LogSource(logger),
										"You database setting error , please check your user-table, username-field, password-field :"
												+ ex, 2));
			} finally {
				dbo.close();
			}
		}
		return result;
	}

	public Connection getConnection() throws SQLException {
		Connection localConnection;
		return localConnection = DriverManager.getConnection("proxool."
				+ config.getUserTable());
	}

	public final void shutdown() {
		if (this.config != null) {
			try {
				ProxoolFacade.removeConnectionPool(this.config.getUserTable());
			} catch (Exception ex) {
				TaskExecutor.getInstance().execute(
						new DelayLoggerTask(new LogSource(logger), "Shutdown"
								+ " dbpool " + this.config.getUserTable()
								+ " error: " + ex, 2));
			}
		}
	}

	/** Same as initialize. */
	public final boolean open(boolean checkUserTable) {
		return initialize(checkUserTable);
	}

	/** Same as shutdown. */
	public final void close() {
		shutdown();
	}

	public final DatabaseHandle getConfig() {
		DatabasePool pool = this;
		return pool.config;
	}
}
