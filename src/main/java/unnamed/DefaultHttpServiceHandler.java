package unnamed;

/**
 * The HTTP service handler DefaultHttpServer uses when none is given: HttpServiceHandler as it is,
 * its routers added by the server.
 */
public final class DefaultHttpServiceHandler extends HttpServiceHandler {

	public DefaultHttpServiceHandler() {
		super();
	}
}
