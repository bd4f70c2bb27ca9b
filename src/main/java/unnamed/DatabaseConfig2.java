/*
 * Applies a database configuration message to the inherited connection-pool settings, and reads or
 * stores the pool's offline configuration message through getPool.
 */
package unnamed;

/**
 * 数据库配置信息
 */
public class DatabaseConfig2 extends AbstractConnectionPool
{
	/**
	 * 构造函数
	 * 
	 * @param source	配置源
	 */
	public DatabaseConfig2(MessageTemplateSource source)
	{
		super(source);
	}
	
	
	/**
	 * 应用数据库配置
	 * 
	 * @param message	数据库配置消息
	 */
	public final void applyConfig(Message2 message)
	{
		this.applyConfiguration(message.getChild("connection-pool"));
		// The user and password children are optional and keep their earlier values when absent;
		// jdbc-driver and jdbc-url are read with no null check, so a message lacking either throws
		// after the pool settings and credentials have already been applied.
		if (message.getChild("database-user") != null)
			this.setUser(message.getChild("database-user").getValue());
		
		if (message.getChild("database-password") != null)
			this.setPassword(message.getChild("database-password").getValue());
		
		this.setDriver(message.getChild("jdbc-driver").getValue());
		this.setUrl(message.getChild("jdbc-url").getValue());
		
		this.applyAuthenticationSettings(message);
	}


	/**
	 * 获取数据库配置消息
	 * 
	 * @return	数据库配置消息
	 */
	public Message2 getConfig()
	{
		return this.getPool().getOfflineMessage();
	}

	
	/**
	 * 保存数据库配置消息
	 * 
	 * @param message	数据库配置消息
	 * @return			是否保存成功
	 */
	public boolean saveConfig(Message2 message)
	{
		return this.getPool().matchOffline(message);
	}
}
