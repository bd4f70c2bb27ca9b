package unnamed;

import org.apache.http.nio.reactor.SessionRequest;
import org.apache.http.nio.reactor.SessionRequestCallback;

/**
 * Connect callback of an auth-URL request: when the connection cannot be made (failed, timed out
 * or cancelled), the handler gets the state with count 10 through TaskRunner.
 */
final class FailureHandler implements SessionRequestCallback {

	final ConfigState connection;

	FailureHandler(ConfigState connection) {
		this.connection = connection;
	}

	public final void completed(SessionRequest request) {
	}

	public final void failed(SessionRequest request) {
		this.fail(request);
	}

	public final void timeout(SessionRequest request) {
		this.fail(request);
	}

	public final void cancelled(SessionRequest request) {
		this.fail(request);
	}

	private void fail(SessionRequest request) {
		Object attachment = request.getAttachment();
		if (attachment instanceof RequestHandler) {
			RequestHandler r = (RequestHandler) attachment;
			if (r.finish()) {
				AuthDispatcher.getInstance().getExecutor().execute(new TaskRunner(this, r.getHandler()));
			}
		}
	}
}
