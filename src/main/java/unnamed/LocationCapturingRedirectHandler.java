/*
 * Apache HttpClient redirect handler that resolves locations like the default handler but
 * remembers the last URI it resolved, so callers can read where a request was redirected.
 * getRedirectLocation returns null until a redirect has been resolved.
 */
package unnamed;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

public final class LocationCapturingRedirectHandler extends
		DefaultRedirectHandler {
	private URI redirectLocation;

	@Override
	public final URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
		redirectLocation = super.getLocationURI(response, context);
		return redirectLocation;
	}

	public URI getRedirectLocation() {
		return redirectLocation;
	}
}
