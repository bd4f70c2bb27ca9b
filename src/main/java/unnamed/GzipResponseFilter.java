/*
 * Gzips an HTTP response body when its content type is one of five text or script types and the
 * request's accept-encoding mentions gzip.
 */
package unnamed;

import java.util.ArrayList;

import org.apache.asyncweb.common.HttpRequest;
import org.apache.asyncweb.common.MutableHttpResponse;
import org.apache.mina.common.IoBuffer;

import com.alsara.core.util.CompressionUtil;

/**
 * Performs GZIP response filtering.
 */
public final class GzipResponseFilter {
	
	private final ArrayList allowedTypes;
	
	/**
	 * Constructs a new GzipResponseFilter.
	 */
	public GzipResponseFilter() {
		super();
		this.allowedTypes = new ArrayList();
		allowedTypes.add("text/plain");
		allowedTypes.add("text/html");
		allowedTypes.add("text/xml");
		allowedTypes.add("text/css");
		allowedTypes.add("application/x-javascript");
		
	}
	
	/**
	 * 壓縮回應 
	 */
	public final void compressResponse(String contentType, HttpRequest request, MutableHttpResponse response) {
		// The match is on the exact string, so "text/html; charset=UTF-8" is not compressed.
		if (allowedTypes.contains(contentType)) {
			String encoding = request.getHeader("accept-encoding");
			if (encoding!=null && (encoding.indexOf("gzip")!=-1)) {
				// A duplicate reads the body without moving the original buffer's position. If
				// compress returns null, the original content and headers stay as they are.
				IoBuffer content = response.getContent().duplicate();
				byte ibuffer[] = new byte[content.remaining()];
				content.get(ibuffer);
				byte[] obuffer = CompressionUtil.compress(ibuffer);
				if (obuffer!=null) {
					IoBuffer encodes = IoBuffer.allocate(obuffer.length);
					encodes.put(obuffer);
					// flip makes the new buffer readable from its start.
					encodes.flip();					
					response.setHeader("Content-Encoding","gzip");
					response.setContent(encodes);
				}
			}
		}
	}
}
