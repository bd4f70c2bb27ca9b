// Stands in for the Apache AsyncWeb library (org.apache.asyncweb.common), which no registry serves:
// written from this project's callers (the project has its own response encoder but no request
// decoder).
package org.apache.asyncweb.common;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * MINA decoder of HTTP/1.0 and HTTP/1.1 requests into {@link HttpRequest}s: request line, header
 * lines (folded lines joined), then a body of Content-Length bytes. Query parameters and
 * application/x-www-form-urlencoded bodies are URL-decoded as UTF-8 into the parameters (a pair
 * that does not decode is skipped); the raw body stays readable through getContent(). Bad input throws {@link HttpRequestDecoderException}
 * with the status to answer with. Use it with the project's encoder:
 * new ProtocolCodecFilter(new HttpResponseEncoder(), new HttpRequestDecoder()).
 */
public class HttpRequestDecoder extends CumulativeProtocolDecoder {

	/** Most bytes allowed for the request line and headers together. */
	public static final int MAX_HEADER_LENGTH = 64 * 1024;

	/** Default for the most body bytes allowed. */
	public static final int DEFAULT_MAX_CONTENT_LENGTH = 16 * 1024 * 1024;

	private static final String FORM_TYPE = "application/x-www-form-urlencoded";

	private final int maxContentLength;

	public HttpRequestDecoder() {
		this(DEFAULT_MAX_CONTENT_LENGTH);
	}

	public HttpRequestDecoder(int maxContentLength) {
		this.maxContentLength = maxContentLength;
	}

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		int start = in.position();
		int limit = in.limit();

		// Empty lines before the request line are skipped (RFC 2616 4.1).
		while (start < limit && (in.get(start) == '\r' || in.get(start) == '\n')) {
			start++;
		}
		if (start == limit) {
			in.position(limit);
			return false;
		}

		// Find the empty line that ends the head: lines end in CRLF or a bare LF.
		List<String> lines = new ArrayList<String>();
		int lineStart = start;
		int headEnd = -1;
		for (int i = start; i < limit; i++) {
			if (in.get(i) == '\n') {
				int lineEnd = i;
				if (lineEnd > lineStart && in.get(lineEnd - 1) == '\r') {
					lineEnd--;
				}
				if (lineEnd == lineStart) {
					headEnd = i + 1;
					break;
				}
				lines.add(latin1(in, lineStart, lineEnd));
				lineStart = i + 1;
			}
			if (i - start >= MAX_HEADER_LENGTH) {
				throw new HttpRequestDecoderException("request head longer than " + MAX_HEADER_LENGTH
						+ " bytes", HttpResponseStatus.REQUEST_ENTITY_TOO_LARGE);
			}
		}
		if (headEnd < 0) {
			// The head is not complete yet: wait for more bytes.
			in.position(start);
			return false;
		}

		DefaultHttpRequest request = parseHead(lines);

		int contentLength = 0;
		String te = request.getHeader("Transfer-Encoding");
		if (te != null && !te.trim().equalsIgnoreCase("identity")) {
			throw new HttpRequestDecoderException("unsupported Transfer-Encoding: " + te,
					HttpResponseStatus.NOT_IMPLEMENTED);
		}
		String cl = request.getHeader("Content-Length");
		if (cl != null) {
			try {
				contentLength = Integer.parseInt(cl.trim());
			} catch (NumberFormatException e) {
				throw new HttpRequestDecoderException("bad Content-Length: " + cl);
			}
			if (contentLength < 0) {
				throw new HttpRequestDecoderException("bad Content-Length: " + cl);
			}
			if (contentLength > maxContentLength) {
				throw new HttpRequestDecoderException("Content-Length " + contentLength + " over "
						+ maxContentLength, HttpResponseStatus.REQUEST_ENTITY_TOO_LARGE);
			}
		}

		if (limit - headEnd < contentLength) {
			// The body is not complete yet: wait for more bytes.
			in.position(start);
			return false;
		}

		byte[] body = new byte[contentLength];
		in.position(headEnd);
		in.get(body);
		request.setContent(body);

		String contentType = request.getHeader("Content-Type");
		if (contentLength > 0 && contentType != null
				&& contentType.trim().toLowerCase().startsWith(FORM_TYPE)) {
			addParameters(request, new String(body, "ISO-8859-1"));
		}

		out.write(request);
		return true;
	}

	private static DefaultHttpRequest parseHead(List<String> lines) throws HttpRequestDecoderException {
		String requestLine = lines.get(0);
		String[] parts = requestLine.trim().split("[ \t]+");
		if (parts.length != 3) {
			throw new HttpRequestDecoderException("bad request line: " + requestLine);
		}
		String method = parts[0];
		for (int i = 0; i < method.length(); i++) {
			char c = method.charAt(i);
			if (c <= ' ' || c >= 127 || "()<>@,;:\\\"/[]?={}".indexOf(c) >= 0) {
				throw new HttpRequestDecoderException("bad method: " + method);
			}
		}
		HttpVersion version = HttpVersion.valueOf(parts[2]);
		if (version == null) {
			if (parts[2].toUpperCase().startsWith("HTTP/")) {
				throw new HttpRequestDecoderException("unsupported version: " + parts[2],
						HttpResponseStatus.HTTP_VERSION_NOT_SUPPORTED);
			}
			throw new HttpRequestDecoderException("bad request line: " + requestLine);
		}
		URI uri = toUri(parts[1]);

		DefaultHttpRequest request = new DefaultHttpRequest(method, uri, version);

		String name = null;
		StringBuilder value = null;
		for (int i = 1; i < lines.size(); i++) {
			String line = lines.get(i);
			if (line.charAt(0) == ' ' || line.charAt(0) == '\t') {
				// A folded line continues the previous header's value.
				if (name == null) {
					throw new HttpRequestDecoderException("bad header line: " + line);
				}
				value.append(' ').append(line.trim());
				continue;
			}
			if (name != null) {
				request.addHeader(name, value.toString());
			}
			int colon = line.indexOf(':');
			if (colon <= 0) {
				throw new HttpRequestDecoderException("bad header line: " + line);
			}
			name = line.substring(0, colon).trim();
			if (name.length() == 0 || name.indexOf(' ') >= 0 || name.indexOf('\t') >= 0) {
				throw new HttpRequestDecoderException("bad header line: " + line);
			}
			value = new StringBuilder(line.substring(colon + 1).trim());
		}
		if (name != null) {
			request.addHeader(name, value.toString());
		}

		String query = uri.getRawQuery();
		if (query != null) {
			addParameters(request, query);
		}
		return request;
	}

	/**
	 * Parses the request target. Characters a URI may not hold (spaces excepted, they end the
	 * target) are percent-encoded first, as browsers do not always encode them.
	 */
	private static URI toUri(String target) throws HttpRequestDecoderException {
		StringBuilder sb = new StringBuilder(target.length());
		for (int i = 0; i < target.length(); i++) {
			char c = target.charAt(i);
			boolean escape = c <= ' ' || c >= 127 || "\"<>\\^`{|}".indexOf(c) >= 0;
			if (c == '%' && !(i + 2 < target.length() && isHex(target.charAt(i + 1)) && isHex(target.charAt(i + 2)))) {
				escape = true;
			}
			if (escape) {
				// The head was read as ISO-8859-1, so each char is one byte of the original.
				sb.append('%').append(Character.toUpperCase(Character.forDigit((c >> 4) & 0xF, 16)))
						.append(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
			} else {
				sb.append(c);
			}
		}
		try {
			return new URI(sb.toString());
		} catch (URISyntaxException e) {
			throw new HttpRequestDecoderException("bad request URI: " + target);
		}
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	/** Adds name=value pairs separated by '&' (or ';'), URL-decoded as UTF-8; skips those that do not decode. */
	private static void addParameters(DefaultHttpRequest request, String encoded) {
		for (String pair : encoded.split("[&;]")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				request.addParameter(urlDecode(name), urlDecode(value));
			} catch (HttpRequestDecoderException e) {
				// not form data after all (a chat message posted with the default form type)
			}
		}
	}

	private static String urlDecode(String s) throws HttpRequestDecoderException {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			throw new HttpRequestDecoderException("bad URL encoding: " + s);
		} catch (UnsupportedEncodingException e) {
			throw new InternalError("UTF-8 should be available.");
		}
	}

	private static String latin1(IoBuffer in, int from, int to) {
		char[] chars = new char[to - from];
		for (int i = from; i < to; i++) {
			chars[i - from] = (char) (in.get(i) & 0xFF);
		}
		return new String(chars);
	}
}
