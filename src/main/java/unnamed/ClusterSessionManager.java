package unnamed;

/**
 * The group starter of the cluster licence level. Its hooks run inside the base class's start
 * steps: the group licence check before the group starts, the host list with the group defaults,
 * the configuration load and the document root.
 */
public class ClusterSessionManager extends ChatServerInitializer {

	@Override
	public void beforeGroupStart(ChatGroup g) {
		checkGroupLicense(g);
	}

	public void checkGroupLicense(ChatGroup g) {
	}

	@Override
	public void initGroupDefaults(ChatGroup g) {
		super.initGroupDefaults(g);
		configureHosts(g);
	}

	public void configureHosts(ChatGroup g) {
	}

	@Override
	public void loadConfig(ChatGroup g, Message2 reader) {
		applyParameters(g, reader);
	}

	public void applyParameters(ChatGroup g, Message2 reader) {
		super.loadConfig(g, reader);
	}

	@Override
	protected String defaultDocumentRoot(ChatGroup g) {
		return getDocumentRoot(g);
	}

	protected String getDocumentRoot(ChatGroup g) {
		return super.defaultDocumentRoot(g);
	}
}
