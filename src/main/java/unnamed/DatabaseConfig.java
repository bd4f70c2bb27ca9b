package unnamed;

public final class DatabaseConfig extends AbstractConnectionPool {

	public DatabaseConfig(MessageTemplateSource messageTemplateSource) {
		super(messageTemplateSource);
	}

	/**
	 * Builds a JDBC-ODBC bridge URL from the DSN name, e.g. "main" becomes "JDBC:ODBC:main;". Pool
	 * settings are applied before credentials, driver and URL.
	 */
	public final void   applyConfig (Message2 config) {
		String dsnName = config.getChild("dsn-name").getValue();
		Message2 poolConfig = config.getChild("connection-pool");
		applyConfiguration(poolConfig);
		String driver = "sun.jdbc.odbc.JdbcOdbcDriver";
		String url = "JDBC:ODBC:" + dsnName + ";";
		setPassword(config.getChild("database-password").getValue());
		setUser(config.getChild("database-user").getValue());
		setDriver(driver);
		setUrl(url);
		applyAuthenticationSettings(config);
	}
	
	public final Message2 getConfig() {
		return getDataSource().getConfig();
	}
	
	public final boolean saveConfig(Message2 config) {
		return getDataSource().isValid(config);
	}	
}
