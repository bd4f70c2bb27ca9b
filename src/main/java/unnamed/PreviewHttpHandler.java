/*
 * Serves the "code" request parameter back, URL-decoded, as the body of an HTML preview page. The
 * group named by "group" (default "default") must exist and the request must pass
 * isUserAuthorized; otherwise, or when "code" is empty, nothing is sent. The page goes out with
 * no-cache headers, the mime type registered for .html and a sandbox Content-Security-Policy that
 * allows scripts. The connection is released on every path, and any throwable is rethrown
 * unchecked.
 */
package unnamed;

import java.net.InetAddress;
import java.net.URLDecoder;

import org.apache.asyncweb.common.DefaultHttpResponse;
import org.apache.asyncweb.common.HttpRequest;
import org.apache.asyncweb.common.HttpResponseStatus;
import org.apache.mina.common.IoBuffer;

import com.alsara.core.http.HttpSession;

public final class PreviewHttpHandler extends AbstractDataApiHandler {

	public PreviewHttpHandler() {
	}

	public final void handle(final ProtocolSession conn, final Object obj) {
		try {
			HttpSession hconn = (HttpSession) conn;
			HttpRequest req = (HttpRequest) obj;

			final DefaultHttpResponse res = new DefaultHttpResponse();

			String svrName = "default";

			try {
				if (req.getParameter("group") != null) {
					svrName = req.getParameter("group").trim();
				}

				ChatGroup svr = ChatGroup.getGroup(svrName);
				if (svr != null) {
					// An unauthorized request gets no response at all; the finally block still
					// releases the connection.
					if (!isUserAuthorized(hconn, req, svr)) {
						return;
					}

					String code = "";

					if (req.getParameter("code") != null) {
						code = req.getParameter("code").trim();
					}

					if (code.length() > 0) {
						// Decoding turns "+" into a space and throws IllegalArgumentException on a
						// malformed percent escape, which propagates after release.
						String data = URLDecoder.decode(code, "UTF-8");

						registry.setNoCacheHeaders(res);

						String ctype = store.lookup(MimeTypeMap.getExtension("preview.html"));
						if (ctype != null) {
							res.setHeader("Content-Type", ctype);
						}
						// The sandbox directive runs the page in an isolated origin while still
						// letting its scripts run.
						res.setHeader("Content-Security-Policy", "sandbox allow-scripts");

						res.setStatus(HttpResponseStatus.OK);
						res.setContent(IoBuffer.wrap(data.getBytes("UTF-8")));

						hconn.send(res);
					}
				}
			} finally {
				hconn.release();
			}
		} catch (final Throwable e2) {
			throw sneakyThrow(e2);
		}
	}

	/**
	 * Grants access only when "username" names an owner of the group who is an admin and whose
	 * recorded client name resolves to the request's remote address.
	 */
	private static boolean isUserAuthorized(final HttpSession hconn, final HttpRequest req, final ChatGroup svr) {
		boolean result = false;

		String username = "";

		if (req.getParameter("username") != null) {
			username = req.getParameter("username").trim();
		}

		if (username.length() > 0) {
			Session2 owner = svr.findOwnerByName(username);
			if (owner != null) {
				if (owner.isAdmin()) {
					InetAddress rcIP = hconn.getRemoteInetAddress();

					try {
						// getByName may need a name lookup; any failure leaves the result false.
						InetAddress ownerIP = InetAddress.getByName(owner.getClientName());
						if (rcIP.equals(ownerIP)) {
							result = true;
						}
					} catch (final Exception e) {
					}
				}
			}
		}

		return result;
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// T is inferred as an unchecked type at the call site, so a checked throwable escapes
		// without a throws clause; the return type only lets callers write "throw".
		throw (T) thrown;
	}

}
