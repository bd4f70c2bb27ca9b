/*
 * Opens each connection through DriverManager with a URL made of "proxool." and the configured
 * user-table value, so a driver that accepts that URL must already be registered.
 */
package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public final class ProxoolConnectionProvider extends DatabasePool {

	public ProxoolConnectionProvider(final AbstractConnectionPool config) {
		super(config);
	}

	@Override
	public final Connection getConnection() throws SQLException {
		Connection conn = null;
		conn = DriverManager.getConnection("proxool." + this.config.getUserTable());
		return conn;
	}
}
