/*
 * Configures a connection pool from a settings node: pool options, user and password, a fixed JDBC
 * driver class, and a URL built for thin or OCI mode. getConfig and saveConfig read and write the
 * node through the inherited store.
 */
package unnamed;

public final class OracleDbSettings
	extends
		AbstractConnectionPool
{
	//*************************************************************************
	// CONSTRUCTORS
	//*************************************************************************
	
	public OracleDbSettings(MessageTemplateSource props)
	{
		super(props);
	}
	
	//*************************************************************************
	// BUSINESS METHODS
	//*************************************************************************
	
	public final void applyConfig(final Message2 xml)
	{
		final String mode = xml.getParam("mode").getValue();
		// Any mode other than thin or oci, compared ignoring case, leaves the URL empty.
		String url = "";
		Message2 poolSettings = xml.getChild("connection-pool");
		this.applyConfiguration(poolSettings);
		// user name / password
		this.setPassword(xml.getChild("database-password").getValue());
		this.setUser(xml.getChild("database-user").getValue());
		// driver
		this.setDriver("oracle.jdbc.driver.OracleDriver");
		if (mode.equalsIgnoreCase("thin"))
		{
			Message2 subset = xml.getChild("thin");
			String host = subset.getChild("database-host").getValue();
			String port = subset.getChild("database-port").getValue();
			String sid = subset.getChild("database-sid").getValue();
			// For example, host db1, port 1521 and sid main give jdbc:oracle:thin:@db1:1521:main.
			url = "jdbc:oracle:thin:@" + host + ":" + port + ":" + sid;
		}
		else if (mode.equalsIgnoreCase("oci"))
		{
			Message2 subset = xml.getChild("oci");
			String serviceName = subset.getChild("service-name").getValue();
			url = "jdbc:oracle:oci8:@" + serviceName;
		}
		
		this.setUrl(url);
		this.applyAuthenticationSettings(xml);
	}
	
	public final Message2 getConfig()
	{
		return this.getStore().read();
	}
	
	public final boolean saveConfig(final Message2 props)
	{
		return this.getStore().write(props);
	}
}
