package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;

import com.alsara.jchat.JChatServerConfig;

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

  /** Embedded database servers started so far, by "mode:port". */
  private static final Map<String, ProtocolCodec> servers = new HashMap<String, ProtocolCodec>();

  /**
   * Builds the global storage from fcserver.xml: starts the embedded database server of the
   * database-mode when database-server enable="On", opens the pool from etc/&lt;mode&gt;.xml, makes
   * it the global pool (JChatServerConfig.setListener), brings the tables up to date
   * (ChatDao.updateDatabaseStructure), records this server in server_info and loads the stored
   * IM bots with their monitors (ClientRegistry.register). Returns false, after
   * logging, when no pool could be opened.
   */
  public static boolean initStorage() {
    String mode = JChatServerConfig.getDatabaseMode();
    if (JChatServerConfig.databaseEnabled) {
      startDatabaseServer(mode, JChatServerConfig.databaseHost, JChatServerConfig.databasePort);
    }
    AbstractConnectionPool settings = createSettings(mode);
    if (settings == null) {
      return false;
    }
    JChatServerConfig.setDatabaseSettings(settings);
    DatabasePool pool = createPool(settings);
    if (pool == null || !pool.initialize(false)) {
      if (pool != null) {
        pool.shutdown();
      }
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log),
          "Open " + mode + " database " + settings.getUrl() + " failed", 2));
      return false;
    }
    useStore(pool);
    ChatDao dao = JChatServerConfig.getRegistry().getDao();
    if (!dao.updateDatabaseStructure()) {
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log),
          "Update " + mode + " database structure failed", 2));
    }
    for (Object group : dao.getFriendGroups()) {
      FriendGroup.register((FriendGroup) group);
    }
    JChatServerConfig.getDispatcher().register(JChatServerConfig.getRegistry());
    ConnectionTarget server = JChatServerConfig.getServerSettings();
    if (server != null && !dao.updateServerInfo(server)) {
      dao.addServerInfo(server);
    }
    return true;
  }

  /**
   * Makes the pool the global one: the pool every group's ChatRouter is built on, and the
   * registry's ChatDao.
   */
  public static void useStore(DatabasePool pool) {
    JChatServerConfig.setListener(pool);
    JChatServerConfig.getRegistry().setDao(new ChatDao(pool));
  }

  /**
   * Settings of a database mode (Mysql, Oracle, Common, ODBC, Default or hsqldb, Derby; case is
   * ignored) read from etc/&lt;mode&gt;.xml through the registry, with a pool alias of their own.
   * Null, after logging, for None, URL, unknown modes or unreadable settings.
   */
  public static AbstractConnectionPool createSettings(String mode) {
    MessageTemplateSource source = JChatServerConfig.getRegistry();
    AbstractConnectionPool settings = null;
    String m = mode == null ? "" : mode.toLowerCase();
    if (m.equals("mysql")) {
      settings = new MySqlDatabaseSettings(source);
    } else if (m.equals("oracle")) {
      settings = new OracleDbSettings(source);
    } else if (m.equals("common")) {
      settings = new DatabaseConfig2(source);
    } else if (m.equals("odbc")) {
      settings = new DatabaseConfig(source);
    } else if (m.equals("default") || m.equals("hsqldb")) {
      settings = new ContactFilter(source);
    } else if (m.equals("derby")) {
      settings = new ProxyHandler(source);
    }
    if (settings != null) {
      settings.setUserTable(m + "-" + UUID.randomUUID().toString());
      if (settings.getConfig(true) == null) {
        settings = null;
      }
    }
    if (settings == null) {
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log),
          "No database settings for database-mode " + mode, 2));
    }
    return settings;
  }

  /**
   * Starts the embedded server of the mode (Derby: DerbyDatabaseServer, Default or hsqldb:
   * HsqlServerService) on host and port, once per mode and port. Returns the running server, or
   * null for other modes or when the start failed (logged).
   */
  public static synchronized ProtocolCodec startDatabaseServer(String mode, String host, int port) {
    String m = mode == null ? "" : mode.toLowerCase();
    String key = m + ":" + port;
    ProtocolCodec server = servers.get(key);
    if (server != null) {
      return server;
    }
    if (m.equals("derby")) {
      server = ObjectFactory.create(0);
    } else if (m.equals("default") || m.equals("hsqldb")) {
      server = ObjectFactory.create(1);
    } else {
      return null;
    }
    server.setHost(host);
    server.setPort(port);
    try {
      server.start();
      if (servers.isEmpty()) {
        // HSQLDB keeps the last writes in memory until its database is closed: close on exit
        Runtime.getRuntime().addShutdownHook(new Thread(DatabasePoolFactory::stopDatabaseServers));
      }
      servers.put(key, server);
    } catch (Exception e) {
      TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log),
          "Start " + mode + " database server " + host + ":" + port + " error: " + e, 2));
      server = null;
    }
    return server;
  }

  /** Stops the embedded database servers started by startDatabaseServer. */
  public static synchronized void stopDatabaseServers() {
    for (ProtocolCodec server : servers.values()) {
      server.stop();
    }
    servers.clear();
  }
  /**
   * The integrated-database pool of a group (modes 1, 2, 3, 5): the last pool in its data
   * context's registry, which ChatServerInitializer fills at start. Null when none opened.
   */
  public static DatabasePool getGroupPool(ChatGroup group) {
    java.util.List pools = group.getDataContext().getPoolRegistry();
    return pools.isEmpty() ? null : (DatabasePool) pools.get(pools.size() - 1);
  }

  /**
   * Makes pool the group's integrated-database pool, the one its ChatRouter checks logins against;
   * the pools it replaces leave the registry.
   */
  public static void setGroupPool(ChatGroup group, DatabasePool pool) {
    java.util.List pools = group.getDataContext().getPoolRegistry();
    pools.clear();
    pools.add(pool);
    group.getServerLink().getChannelHandler().setConnection(pool);
  }
}
