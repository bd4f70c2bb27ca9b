package unnamed;

/**
 * Connection pool of the common JDBC (CommonDB.xml, DatabaseConfig2 settings) database type. ChatDao and ChatRouter tell the database
 * type by the pool class.
 */
public final class SessionHandler extends DatabasePool {

	public SessionHandler(AbstractConnectionPool config) {
		super(config);
	}
}
