package unnamed;

/**
 * MySQL settings (Mysql.xml: connection-pool, database-user, database-password, jdbc-driver,
 * jdbc-url, user-table, username-field, password-field, enable-md5), read through
 * getBroadcastMessage and written through matchRemove.
 */
public final class MySqlDatabaseSettings extends DatabaseConfig2 {

	public MySqlDatabaseSettings(MessageTemplateSource source) {
		super(source);
	}

	@Override
	public final Message2 getConfig() {
		return getPool().getBroadcastMessage();
	}

	@Override
	public final boolean saveConfig(Message2 config) {
		return getPool().matchRemove(config);
	}
}
