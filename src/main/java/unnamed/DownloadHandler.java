package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.apache.asyncweb.common.DefaultHttpResponse;
import org.apache.asyncweb.common.HttpRequest;
import org.apache.asyncweb.common.HttpResponseStatus;
import org.apache.asyncweb.common.MutableHttpResponse;
import org.apache.mina.common.IoBuffer;

import com.alsara.core.http.HttpSession;

/**
 * Base of the handlers that send files kept under a data path (HttpPathRouter routes to them by
 * the first segment of the path). A request with a bad file name or a missing file gets 404, one
 * without access 403; subclasses say where the file is and how it is sent.
 */
public abstract class DownloadHandler extends AbstractDataApiHandler {

	protected String dataPath;

	/** Writes the cache headers of a sent file; null sends no-cache headers instead. */
	protected HttpCacheHeaderWriter contentCache = new HttpCacheHeaderWriter();

	public DownloadHandler(String dataPath) {
		this.dataPath = dataPath;
	}

	protected abstract String resolvePath(HttpRequest request);

	protected abstract boolean checkAccess(HttpRequest request);

	protected abstract boolean isValidFilename(HttpRequest request);

	protected abstract void sendFile(HttpRequest request, MutableHttpResponse response, File file);

	public final void handle(ProtocolSession session, Object message) {
		HttpSession http = (HttpSession) session;
		HttpRequest request = (HttpRequest) message;
		DefaultHttpResponse response = new DefaultHttpResponse();
		try {
			boolean valid;
			try {
				valid = isValidFilename(request);
			} catch (NullPointerException missingParameter) {
				valid = false;
			}
			if (!valid) {
				sendNotFound(http, request, response);
			} else if (!checkAccess(request)) {
				sendForbidden(http, request, response);
			} else {
				File file = new File(resolvePath(request));
				if (!file.isFile() || !file.canRead()) {
					sendNotFound(http, request, response);
				} else {
					sendFile(request, response, file);
					http.send(response);
				}
			}
		} finally {
			http.release();
		}
	}

	/**
	 * A relative path that stays below the data path: not empty, not absolute, no ".." segment.
	 */
	protected static boolean isValidPath(String path) {
		if (path == null || path.length() == 0 || path.startsWith("/") || path.startsWith("\\")
				|| path.indexOf(':') >= 0) {
			return false;
		}
		for (String segment : path.split("[/\\\\]")) {
			if (segment.equals("..")) {
				return false;
			}
		}
		return true;
	}

	/** The file's bytes, ready to be sent. */
	protected static IoBuffer loadBuffer(File file) {
		try {
			return IoBuffer.wrap(Files.readAllBytes(file.toPath()));
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	/** Status 200 with the file's type, length and cache headers. */
	protected void setDownloadHeaders(HttpRequest request, MutableHttpResponse response, File file, IoBuffer content) {
		String type = store.getContentTypeFor(file.getName());
		if (type == null) {
			type = store.getContentTypeFor(file.getName().toLowerCase());
		}
		response.setHeader("Content-Type", type != null ? type : "application/octet-stream");
		response.setHeader("Content-Length", String.valueOf(content.remaining()));
		if (contentCache == null) {
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Cache-Control", "no-cache");
		} else {
			contentCache.setCacheHeaders(file, response);
		}
		response.setStatus(HttpResponseStatus.OK);
	}

	protected void setResponseContent(MutableHttpResponse response, IoBuffer content) {
		response.setContent(content);
	}
}
