package unnamed;

/**
 * Read side of a database settings object: the authentication table (schema), its user name
 * field (extra) and password field (catalog), and the stored settings.
 */
public interface DatabaseHandle {

	public String getCatalog();

	public String getSchema();

	public String getExtra();

	public Message2 getConfig(boolean refresh);
}
