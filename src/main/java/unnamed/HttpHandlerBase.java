package unnamed;

import org.apache.asyncweb.common.HttpRequest;

/**
 * Base of the HTTP handlers that take files from clients (FileUploadHandler): the permission
 * check of the request and the check of the file name the client gave.
 */
public abstract class HttpHandlerBase implements ActionHandler {

	public HttpHandlerBase() {
	}

	/** Whether the request may upload at all (its group exists and allows it). */
	protected abstract boolean isPermitted(HttpRequest request);

	/**
	 * A usable file name: not empty, no directory part, not "." or "..", no control characters.
	 */
	protected boolean isValidFileName(String name) {
		if (name == null || name.trim().length() == 0) {
			return false;
		}
		if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.indexOf(':') >= 0
				|| name.equals(".") || name.equals("..")) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			if (name.charAt(i) < 0x20 || name.charAt(i) == 0x7f) {
				return false;
			}
		}
		return true;
	}
}
