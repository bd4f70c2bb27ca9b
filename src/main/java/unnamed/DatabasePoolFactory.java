package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

import org.apache.log4j.Logger;

public class DatabasePoolFactory {
  private static final Logger log = Logger.getLogger(DatabasePoolFactory.class);

  /**
   * The runtime type of the settings picks the pool, and the first matching branch wins. Any other
   * type, including null, logs a level-2 error and returns null, so callers must check the result.
   */
  public static DatabasePool createPool(DatabaseHandle conn) {
    DatabasePool pool = null;
    if (conn instanceof MySqlDatabaseSettings) {
      pool = new ServiceWrapper((MySqlDatabaseSettings) conn);
    } else if (conn instanceof OracleDbSettings) {
      pool = new ChatIoFilter((OracleDbSettings) conn);
    } else if (conn instanceof DatabaseConfig) {
      pool = new DefaultSessionHandler((DatabaseConfig) conn);
    } else if (conn instanceof ContactFilter) {
      pool = new HsqldbDatabaseType((ContactFilter) conn);
    } else if (conn instanceof ProxyHandler) {
      pool = new ProxoolConnectionProvider((ProxyHandler) conn);
    } else if (conn instanceof DatabaseConfig2) {
      pool = new SessionHandler((DatabaseConfig2) conn);
    } else {
      TaskExecutor.getInstance().execute(
          new DelayLoggerTask(new LogSource(log), "DB pool configuration error", 2));
    }
    return pool;
  }
}
