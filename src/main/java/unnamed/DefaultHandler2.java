package unnamed;

/**
 * 默认加载的房间类
 *
 */
public final class DefaultHandler2 extends ListEntry
{
	
	/**
	 * 构造函数
	 */
	public DefaultHandler2()
	{
			
	}
}
