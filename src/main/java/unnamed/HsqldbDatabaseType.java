package unnamed;

/**
 * Connection pool of the HSQLDB (DefaultDB.xml, ContactFilter settings) database type. ChatDao and ChatRouter tell the database
 * type by the pool class.
 */
public final class HsqldbDatabaseType extends DatabasePool {

	public HsqldbDatabaseType(AbstractConnectionPool config) {
		super(config);
	}
}
