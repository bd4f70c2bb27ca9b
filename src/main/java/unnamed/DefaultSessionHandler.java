package unnamed;

/**
 * Connection pool of the ODBC (ODBC.xml, DatabaseConfig settings) database type. ChatDao and ChatRouter tell the database
 * type by the pool class.
 */
public final class DefaultSessionHandler extends DatabasePool {

	public DefaultSessionHandler(AbstractConnectionPool config) {
		super(config);
	}
}
