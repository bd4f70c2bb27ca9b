package unnamed;

import org.apache.mina.common.IoFuture;
import org.apache.mina.common.IoFutureListener;

/**
 * Registered by MessageSender when an unverified session's message must get through: once the
 * write has completed the session is marked verified, as MessageSender does itself when the write
 * throws.
 */
public final class WriteCompletionListener implements IoFutureListener<IoFuture> {
	private final MessageSender sender;
	private final Session2 session;

	public WriteCompletionListener(MessageSender sender, Session2 session) {
		this.sender = sender;
		this.session = session;
	}

	public final void operationComplete(IoFuture future) {
		if (!session.isVerified()) {
			session.setVerified(true);
		}
	}
}
