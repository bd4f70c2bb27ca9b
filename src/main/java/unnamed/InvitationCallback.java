package unnamed;

import java.io.UnsupportedEncodingException;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

import org.apache.log4j.Logger;

public class InvitationCallback implements ResponseHandler {
	private static final Logger logger = Logger
			.getLogger(InvitationCallback.class);

	private final Session2 session;

	private final String groupName;

	private final String userName;

	public InvitationCallback(Session2 session, String groupName, String userName) {
		this.session = session;
		this.groupName = groupName;
		this.userName = userName;
	}

	/**
	 * A null session does nothing. A count of 0 starts the cooldown and marks any pending request
	 * completed; any other count clears the cooldown. Then the user gets &lt;IMI r&gt;. Exceptions
	 * are logged, not thrown.
	 */
	public final void onResult(ConfigState configState, Exception e) {
		try {
			if (this.session == null) {
				return;
			}
			if (configState.getCount() == 0) {
				final PendingRequest pendingRequest;
				if ((pendingRequest = this.session.getContext()
						.startCooldown(this.groupName, this.userName)) != null) {
					pendingRequest.markCompleted(true);
				}
			} else {
				this.session.getContext().clearCooldown(this.groupName,
						this.userName);
			}
			// The user who asked (ImInvitationHandler) learns the outcome: r 0 signed in, 1 failed.
			final Message2 reply = new Message2("IMI");
			reply.addParam("r", configState.getCount() == 0 ? "1" : "0");
			this.session.getMessageListener().write2(reply);
		} catch (Exception ex) {
			TaskExecutor
					.getInstance()
					.execute(
							new DelayLoggerTask(new LogSource(
									InvitationCallback.logger),
									"IM invitation callback execute error: "
											+ ex, 2));
		}
	}

	public final ConfigState processResponse(byte[] bytes, String responseEncoding,
			String charsetName, ConfigState result) throws UnsupportedEncodingException {
		// The body must be a plain decimal integer in charsetName, or NumberFormatException is
		// thrown to the caller.
		result.setCount(Integer.parseInt(new String(bytes, charsetName)));
		return result;
	}
}
