/*
 * Configuration handler that reads and saves its Message2 configuration directly through the
 * template source passed at construction.
 */
package unnamed;

public final class ProxyHandler extends DatabaseConfig2 {
	public ProxyHandler(MessageTemplateSource source)
	{
		super(source);
	}

	@Override
	public final Message2 getConfig()
	{
		return getSource().getTemplate();
	}

	@Override
	public final boolean saveConfig(Message2 config)
	{
		return getSource().saveTemplate(config);
	}
}
