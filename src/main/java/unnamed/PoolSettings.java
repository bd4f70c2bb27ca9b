package unnamed;

/**
 * Proxool settings of a connection pool, read by DatabasePool.initialize.
 */
public interface PoolSettings {

	public String getUserTable();

	public long getHouseKeepingSleepTime();

	public String getHouseKeepingTestSql();

	public int getMaximumConnectionCount();

	public int getMinimumConnectionCount();

	public long getMaximumConnectionLifetime();

	public int getSimultaneousBuildThrottle();

	public int getRecentlyStartedThreshold();

	public long getOverloadWithoutRefusalLifetime();

	public long getMaximumActiveTime();

	public boolean isVerbose();

	public boolean isTrace();

	public String getFatalSqlExceptionMessage();

	public int getPrototypeCount();
}
