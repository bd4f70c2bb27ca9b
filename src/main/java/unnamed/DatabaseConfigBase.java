package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/**
 * 数据库配置基类
 */
public abstract class DatabaseConfigBase extends ConfigAliasBase implements DatabaseHandle
{
	private final static Logger LOGGER = Logger.getLogger(DatabaseConfigBase.class);
	
	private MessageTemplateSource pool;
	/**
	 * All connection fields start as empty strings, so their getters never return null unless a
	 * setter is given null.
	 */
	private String password = "";
	private String user = "";
	private String driver = "";
	private String url = "";
	private String schema = "";
	private String catalog = "";
	private String extra = "";
	
	/**
	 * Only getConfig assigns this field, and nothing in this class clears it, so the last built
	 * config stays until getConfig reloads it on a refresh.
	 */
	private Message2 cachedConfig = null;
	
	
	/**
	 * 构造函数
	 * 
	 * @param pool	消息模板配置源
	 */
	public DatabaseConfigBase(MessageTemplateSource pool)
	{
		this.pool = pool;
	}
	
	
	/**
	 * 获取数据库服务器的登录密码
	 * 
	 * @return	登录密码
	 */
	public final String getPassword()
	{
		return password;
	}
	
	
	/**
	 * 设置数据库服务器的登录密码
	 * 
	 * @param password	登录密码
	 */
	public final void setPassword(String password)
	{
		this.password = password;
	}
	
	
	/**
	 * 获取数据库服务器的登录用户
	 * 
	 * @return	登录用户
	 */
	public final String getUser()
	{
		return user;
	}
	
	
	/**
	 * 设置数据库服务器的登录用户
	 * 
	 * @param user	登录用户
	 */
	public final void setUser(String user)
	{
		this.user = user;
	}
	
	
	/**
	 * 获取数据库服务器的数据库驱动程序名
	 * 
	 * @return	数据库驱动程序名
	 */
	public final String getDriver()
	{
		return driver;
	}
	
	
	/**
	 * 设置数据库服务器的数据库驱动程序名
	 * 
	 * @param driver	驱动程序名
	 */
	public final void setDriver(String driver)
	{
		this.driver = driver;
	}
	
	
	/**
	 * 获取数据库连接字符串
	 * 
	 * @return	数据库连接字符串
	 */
	public final String getUrl()
	{
		return url;
	}
	
	
	/**
	 * 设置数据库连接字符串
	 * 
	 * @param url	数据库连接字符串
	 */
	public final void setUrl(String url)
	{
		this.url = url;
	}
	
	
	/**
	 * 获取数据库名
	 * 
	 * @return	数据库名
	 */
	public final String getSchema()
	{
		return schema;
	}
	
	
	/**
	 * 设置数据库名
	 * 
	 * @param schema	数据库名
	 */
	public final void setSchema(String schema)
	{
		this.schema = schema;
	}
	
	
	/**
	 * 获取编目名
	 * 
	 * @return	编目名
	 */
	public final String getCatalog()
	{
		return catalog;
	}


	/**
	 * 设置编目名
	 * 
	 * @param catalog	编目名
	 */
	public final void setCatalog(String catalog)
	{
		this.catalog = catalog;
	}


	/**
	 * 获取附加配置信息
	 * 
	 * @return	附加配置信息
	 */
	public final String getExtra()
	{
		return extra;
	}
	
	
	/**
	 * 设置附加配置信息
	 * 
	 * @param extra		附加配置信息
	 */
	public final void setExtra(String extra)
	{
		this.extra = extra;
	}
	
	
	/**
	 * 获取配置信息消息
	 * 
	 * @param refresh	是否刷新
	 * @return			配置信息消息
	 */
	public final Message2 getConfig(boolean refresh)
	{
		// The built config is cached after the first successful load. A null result or an
		// exception is not cached, so the next call tries again.
		Message2 config = null;
		if ( refresh || (config = this.cachedConfig) == null)
		{
			try{
				if ( (config = this.loadConfig()) != null)
					this.cachedConfig = config = this.buildConfig(config);
			}catch (Exception exception) {
				// On failure this returns null and queues a deferred log entry instead of
				// throwing.
				config = null;
				TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(LOGGER), 
						String.format("load database configuration error: %s", exception), 2));
			}
		}
		return config;
	}
	
	
	/**
	 * 获取数据库连接信息
	 * 
	 * @return	数据库连接信息
	 */
	public final MessageTemplateSource getPool()
	{
		return pool;
	}
}
