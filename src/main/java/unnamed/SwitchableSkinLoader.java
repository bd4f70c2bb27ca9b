package unnamed;

import java.io.InputStream;

/**
 * SwitchableSkinLoader
 * 
 */
public final class SwitchableSkinLoader extends AbstractLoader {

	/** external loader */
	private GetContactsRequest externalLoader;

	/** local loader */
	private BaseSkinLoader localLoader;

	/** use local loader */
	private boolean useLocal;

	/**
	 * Constructor for SwitchableSkinLoader.
	 * 
	 * @param sourcePath
	 *            the source path
	 * @param defaultXml
	 *            the default xml file name
	 */
	public SwitchableSkinLoader(String sourcePath, String defaultXml) {
		// Starts in local mode with externalLoader null. Until prepareSource switches to external,
		// the getters answer from the local loader.
		super(sourcePath, defaultXml);

		// init
		this.externalLoader = null;

		this.useLocal = true;
		this.localLoader = new BaseSkinLoader(sourcePath, defaultXml);
		// The local loader is given this loader's URL once, at construction.
		this.localLoader.setUrl(this.getUrl());
	}

	/**
	 * Get source name
	 * 
	 * @return the source name
	 * @see AbstractLoader#getSourceName()
	 */
	@Override
	public final String getSourceName() {
		if (this.useLocal) {
			return this.localLoader.getSourceName();
		}

		return this.externalLoader.getUrlFormat();
	}

	/**
	 * Get source path
	 * 
	 * @return the source path
	 * @see AbstractLoader#getSourcePath()
	 */
	@Override
	public final String getSourcePath() {
		if (this.useLocal) {
			return this.localLoader.getSourcePath();
		}

		return this.externalLoader.getSourcePath();
	}

	/**
	 * Prepare source stream
	 * 
	 * @param loadRequest
	 *            the load request
	 * @see AbstractLoader#prepareSource(LoadRequest)
	 */
	@Override
	protected final void prepareSource(LoadRequest loadRequest) {
		// The local loader is always prepared, even when this call switches to external mode.
		this.localLoader.prepareSource(loadRequest);

		// Only a URL path containing "TodayLight.aspx" keeps local mode. Any other path builds a
		// new external loader on every call.
		if (this.getUrl().getPath().contains("TodayLight.aspx")) {
			this.useLocal = true;
		} else {
			this.useLocal = false;
			this.externalLoader = new GetContactsRequest(this.getBaseUrl(), this.getPathPrefix());
			this.externalLoader.setUrl(this.getUrl());
		}
	}

	/**
	 * Open stream for a given resource
	 * 
	 * @param loadRequest
	 *            the load request
	 * @param request
	 *            the request for the file
	 * @param pathToUse
	 *            the path to use
	 * @return the stream to load resource file
	 * @see AbstractLoader#openStream(LoadRequest, String, String)
	 */
	@Override
	protected final InputStream openStream(LoadRequest loadRequest, String request, String pathToUse) {
		if (this.useLocal) {
			// Local mode uses the static openLocalStream rather than the localLoader instance.
			return BaseSkinLoader.openLocalStream(loadRequest, request, pathToUse);
		}

		// External mode opens through AbstractLoader; externalLoader is not used here.
		return super.openStream(loadRequest, request, pathToUse);
	}
}
