package unnamed;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Base of the resource loaders: a source path (URL or folder) and a default XML file name.
 * prepareSource is called before a load, openStream opens one resource under the source.
 */
public abstract class AbstractLoader {
	private final String baseUrl;
	private final String pathPrefix;
	private URL url;

	protected AbstractLoader(String baseUrl, String pathPrefix) {
		this.baseUrl = baseUrl == null ? "" : baseUrl;
		this.pathPrefix = pathPrefix == null ? "" : pathPrefix;
		try {
			this.url = new URL(this.baseUrl);
		} catch (MalformedURLException e) {
			try {
				this.url = new File(this.baseUrl).toURI().toURL();
			} catch (MalformedURLException e2) {
				this.url = null;
			}
		}
	}

	public final String getBaseUrl() {
		return baseUrl;
	}

	public final String getPathPrefix() {
		return pathPrefix;
	}

	public final URL getUrl() {
		return url;
	}

	public final void setUrl(URL url) {
		this.url = url;
	}

	/** The default resource (XML file) name. */
	public String getSourceName() {
		return pathPrefix;
	}

	/** Where resources are looked up. */
	public String getSourcePath() {
		return baseUrl;
	}

	protected void prepareSource(LoadRequest loadRequest) {
	}

	/**
	 * Opens request below pathToUse (or below the source URL when pathToUse is empty); null when
	 * the resource cannot be opened.
	 */
	protected InputStream openStream(LoadRequest loadRequest, String request, String pathToUse) {
		try {
			String name = request != null ? request : (loadRequest != null ? loadRequest.getResource() : getSourceName());
			URL base = pathToUse == null || pathToUse.length() == 0 ? url : new URL(url, pathToUse.endsWith("/") ? pathToUse : pathToUse + "/");
			return new URL(base, name).openStream();
		} catch (Exception e) {
			return null;
		}
	}
}
