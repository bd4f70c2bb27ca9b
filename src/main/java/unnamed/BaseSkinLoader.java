package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Loader of skin resources from the local file system.
 */
public class BaseSkinLoader extends AbstractLoader {

	public BaseSkinLoader(String sourcePath, String defaultXml) {
		super(sourcePath, defaultXml);
	}

	/**
	 * Opens request (or the load request's resource) in the folder pathToUse; null when the file
	 * cannot be read.
	 */
	public static InputStream openLocalStream(LoadRequest loadRequest, String request, String pathToUse) {
		try {
			String name = request != null ? request : loadRequest.getResource();
			File file = pathToUse == null || pathToUse.length() == 0 ? new File(name) : new File(pathToUse, name);
			return new FileInputStream(file);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected InputStream openStream(LoadRequest loadRequest, String request, String pathToUse) {
		return openLocalStream(loadRequest, request, pathToUse);
	}
}
