package unnamed;

/**
 * @remark Abstract database connection pool, concrete classes must define control API
 */
public abstract class AbstractConnectionPool extends DatabaseConfigBase implements PoolSettings{
	
	
	
	private String userTable = "";

	private long houseKeepingSleepTime = 40000;

	private String houseKeepingTestSql = "select CURRENT_DATE";

	private int maximumConnectionCount = 10;

	private int minimumConnectionCount = 3;

	private long maximumConnectionLifetime = 18000000;

	private int simultaneousBuildThrottle = 5;

	private int recentlyStartedThreshold = 40000;

	private long overloadWithoutRefusalLifetime = 50000;

	private long maximumActiveTime = 60000;

	private boolean verbose = false;

	private boolean trace = false;

	private String fatalSqlExceptionMessage = "Fatal error";

	private int prototypeCount = 2;

	/**
	 * @remark Constructs connection pool using configuration
	 * 
	 * @param config
	 *            ConfigSource, or meta data provider for the pool
	 */
	public AbstractConnectionPool(MessageTemplateSource config) {
		super(config);
	}

	protected final void applyAuthenticationSettings(Message2 config) {
		
		Message2 userTableMsg = config
		.getChild("user-table");
		setSchema(userTableMsg.getValue());
		Message2 userNameFieldMsg = config
				.getChild("username-field");
		setExtra(userNameFieldMsg
				.getValue());
		Message2 passwordFieldMsg = config
		.getChild("password-field");
		setCatalog(passwordFieldMsg
		.getValue());
		Message2 enableMD5Msg = config
		.getChild("enable-md5");
		enableMD5Msg
		.getValue()
		.equalsIgnoreCase("ON");
	}

	public final void applyConfiguration(Message2 settings) {
		Message2 houseKeepingSleepTimeMsg = settings
				.getChild("house-keeping-sleep-time");
		if (houseKeepingSleepTimeMsg != null) {
			try {
				houseKeepingSleepTime = Long
						.parseLong(houseKeepingSleepTimeMsg.getValue());
			} catch (Exception e) {
			}
		}
		Message2 houseKeepingTestSqlMsg = settings
				.getChild("house-keeping-test-sql");
		if (houseKeepingTestSqlMsg != null) {
			houseKeepingTestSql = houseKeepingTestSqlMsg.getValue();
		}
		Message2 maximumConnectionCountMsg = settings
				.getChild("maximum-connection-count");
		if (maximumConnectionCountMsg != null) {
			try {
				maximumConnectionCount = Integer
						.parseInt(maximumConnectionCountMsg.getValue());
			} catch (Exception e) {
			}
		}
		Message2 minimumConnectionCountMsg = settings
				.getChild("minimum-connection-count");
		if (minimumConnectionCountMsg != null) {
			try {
				minimumConnectionCount = Integer
						.parseInt(minimumConnectionCountMsg.getValue());
			} catch (Exception e) {
			}
		}
		Message2 maximumConnectionLifetimeMsg = settings
				.getChild("maximum-connection-lifetime");
		if (maximumConnectionLifetimeMsg != null) {
			try {
				maximumConnectionLifetime = Long
						.parseLong(maximumConnectionLifetimeMsg.getValue());
			} catch (Exception e) {
			}
		}
		Message2 simultaneousBuildThrottleMsg = settings
				.getChild("simultaneous-build-throttle");
		if (simultaneousBuildThrottleMsg != null) {
			try {
				simultaneousBuildThrottle = Integer
						.parseInt(simultaneousBuildThrottleMsg.getValue());
			} catch (Exception e) {
			}
		}
		Message2 recentlyStartedThresholdMsg = settings
				.getChild("recently-started-threshold");
		if (recentlyStartedThresholdMsg != null) {
			try {
				recentlyStartedThreshold = Integer
						.parseInt(recentlyStartedThresholdMsg.getValue());
			} catch (Exception e) {
			}
		}
		Message2 overloadWithoutRefusalLifetimeMsg = settings
				.getChild("overload-without-refusal-lifetime");
		if (overloadWithoutRefusalLifetimeMsg != null) {
			try {
				overloadWithoutRefusalLifetime = Long
						.parseLong(overloadWithoutRefusalLifetimeMsg.getValue());
			} catch (Exception e) {
			}
		}
		Message2 maximumActiveTimeMsg = settings
				.getChild("maximum-active-time");
		if (maximumActiveTimeMsg != null) {
			try {
				maximumActiveTime = Long.parseLong(maximumActiveTimeMsg.getValue());
			} catch (Exception e) {
			}
		}
		Message2 verboseMsg = settings.getChild("verbose");
		if (verboseMsg != null) {
			verbose = verboseMsg.getValue().equalsIgnoreCase("true");
		}
		Message2 traceMsg = settings.getChild("trace");
		if (traceMsg != null) {
			trace = traceMsg.getValue().equalsIgnoreCase("true");
		}
		Message2 fatalSqlExceptionMessageMsg = settings
				.getChild("fatal-sql-exception");
		if (fatalSqlExceptionMessageMsg != null) {
			fatalSqlExceptionMessage = fatalSqlExceptionMessageMsg.getValue();
		}
		Message2 prototypeCountMsg = settings
				.getChild("prototype-count");
		if (prototypeCountMsg != null) {
			try {
				prototypeCount = Integer.parseInt(prototypeCountMsg.getValue());
			} catch (Exception e) {
			}
		}
	}

	// Names the handlers and the group start use for the settings API above.

	/** Same as applyConfig. */
	public final void configure(Message2 config) {
		applyConfig(config);
	}

	/** Same as applyConfig. */
	public final void apply(Message2 config) {
		applyConfig(config);
	}

	/** Same as saveConfig: stores the settings, true when written. */
	public final boolean isValid(Message2 config) {
		return saveConfig(config);
	}

	/** Same as getConfig(boolean): the stored settings, applied to this object. */
	public final Message2 toMessage(boolean refresh) {
		return getConfig(refresh);
	}

	/** The pool alias is kept as the user table (see DatabasePool). */
	public final void setName(String name) {
		setUserTable(name);
	}

	public final void setConnectionUrl(String url) {
		setUrl(url);
	}

	/** Loads and applies the stored settings, and returns the JDBC URL they give. */
	public final String buildConnectionUrl(boolean refresh) {
		getConfig(refresh);
		return getUrl();
	}

	public final String getUserTable() {
		return userTable;
	}

	public final void setUserTable(String userTable) {
		this.userTable = userTable;
	}

	public final String getFatalSqlExceptionMessage() {
		return fatalSqlExceptionMessage;
	}

	public final long getHouseKeepingSleepTime() {
		return houseKeepingSleepTime;
	}

	public final String getHouseKeepingTestSql() {
		return houseKeepingTestSql;
	}

	public final long getMaximumActiveTime() {
		return maximumActiveTime;
	}

	public final int getMaximumConnectionCount() {
		return maximumConnectionCount;
	}

	public final long getMaximumConnectionLifetime() {
		return maximumConnectionLifetime;
	}

	public final int getMinimumConnectionCount() {
		return minimumConnectionCount;
	}

	public final long getOverloadWithoutRefusalLifetime() {
		return overloadWithoutRefusalLifetime;
	}

	public final int getPrototypeCount() {
		return prototypeCount;
	}

	public final int getRecentlyStartedThreshold() {
		return recentlyStartedThreshold;
	}

	public final int getSimultaneousBuildThrottle() {
		return simultaneousBuildThrottle;
	}

	public final boolean isTrace() {
		return trace;
	}

	public final boolean isVerbose() {
		return verbose;
	}
}
