package unnamed;

import java.io.File;
import java.io.IOException;

import org.apache.asyncweb.common.DefaultHttpResponse;
import org.apache.asyncweb.common.HttpRequest;
import org.apache.asyncweb.common.HttpResponseStatus;
import org.apache.mina.common.IoBuffer;

import com.alsara.core.http.HttpSession;

/**
 * Serves the files under a document root (the &lt;http-server documentRoot&gt;) for the paths under
 * a URI prefix: a directory gives its index.html, a missing file or a path leading outside the
 * root gives 404. Files get their content type, cache headers (Last-Modified, Cache-Control), and
 * are gzip-compressed when the client accepts it and the type is a text one (GzipResponseFilter).
 */
public final class FileService implements ActionHandler {

	private final String uriPrefix;

	private final File documentRoot;

	private final MimeTypeMap mimeTypes = new MimeTypeMap();

	private final HttpCacheHeaderWriter cacheHeaders = new HttpCacheHeaderWriter();

	private final GzipResponseFilter gzip = new GzipResponseFilter();

	public FileService(String uriPrefix, String documentRoot) throws IOException {
		this.uriPrefix = uriPrefix.endsWith("/") ? uriPrefix : uriPrefix + "/";
		this.documentRoot = new File(documentRoot).getCanonicalFile();
		if (!this.documentRoot.isDirectory()) {
			throw new IOException("document root is not a directory: " + this.documentRoot);
		}
	}

	public final void handle(ProtocolSession session, Object message) {
		HttpSession http = (HttpSession) session;
		HttpRequest request = (HttpRequest) message;
		DefaultHttpResponse response = new DefaultHttpResponse();
		try {
			File file = resolve(request.getRequestUri().getPath());
			if (file == null) {
				response.setStatus(HttpResponseStatus.NOT_FOUND);
				http.send(response);
				return;
			}
			byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
			String type = mimeTypes.getContentTypeFor(file.getName());
			if (type == null) {
				type = mimeTypes.getContentTypeFor(file.getName().toLowerCase());
			}
			if (type == null) {
				type = "application/octet-stream";
			}
			synchronized (cacheHeaders) {
				cacheHeaders.setCacheHeaders(file, response);
			}
			response.setHeader("Content-Type", type);
			response.setStatus(HttpResponseStatus.OK);
			response.setContent(IoBuffer.wrap(bytes));
			gzip.compressResponse(type, request, response);
			if ("HEAD".equalsIgnoreCase(request.getMethod())) {
				response.setHeader("Content-Length", String.valueOf(response.getContent().remaining()));
				response.setContent(IoBuffer.allocate(0));
			}
			http.send(response);
		} catch (IOException ex) {
			response = new DefaultHttpResponse();
			response.setStatus(HttpResponseStatus.NOT_FOUND);
			http.send(response);
		} finally {
			http.release();
		}
	}

	/** The readable file the path names under the root, or null. */
	private File resolve(String path) throws IOException {
		if (path == null || !path.startsWith(uriPrefix) && !path.equals(uriPrefix.substring(0, uriPrefix.length() - 1))) {
			return null;
		}
		String relative = path.length() > uriPrefix.length() ? path.substring(uriPrefix.length()) : "";
		File file = new File(documentRoot, relative).getCanonicalFile();
		String root = documentRoot.getPath().endsWith(File.separator) ? documentRoot.getPath()
				: documentRoot.getPath() + File.separator;
		if (!file.equals(documentRoot) && !file.getPath().startsWith(root)) {
			return null;
		}
		if (file.isDirectory()) {
			file = new File(file, "index.html");
		}
		return file.isFile() && file.canRead() ? file : null;
	}
}
