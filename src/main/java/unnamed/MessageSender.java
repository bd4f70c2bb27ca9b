package unnamed;

import org.apache.mina.common.WriteFuture;

public final class MessageSender {
	private Session2 session;
	private Long sequence;
	private Message2 message;
	private long notBefore = 0;
	private ProtocolSession channel;
	private boolean disconnectOnFailure = false;
	private boolean skipIfBusy = false;
	private String accountName;

	public MessageSender(Session2 session,
			String accountName, Long seq, Message2 msg, long notBefore,
			ProtocolSession connection) {
		this(session, accountName, seq, msg, notBefore, connection, false);
	}

	public MessageSender(Session2 session,
			String accountName, Long seq, Message2 msg, long notBefore,
			ProtocolSession connection, boolean disconnectOnFailure) {
		this(session, accountName, seq, msg, notBefore, connection,
				disconnectOnFailure, false);
	}

	public MessageSender(Session2 session,
			String accountName, Long seq, Message2 msg, long notBefore,
			ProtocolSession connection, boolean disconnectOnFailure,
			boolean skipIfBusy) {
		this.session = session;
		this.accountName = accountName;
		this.sequence = seq;
		this.message = msg;
		this.notBefore = notBefore;
		this.channel = connection;
		this.disconnectOnFailure = disconnectOnFailure;
		this.skipIfBusy = skipIfBusy;
	}

	public final Long getSequence() {
		return sequence;
	}

	public final boolean send(long time) {
		try {
			if (time < notBefore) {
				return false;
			}
			if (session != null) {
				ChatRoom2 room = session.getAccessPolicy();
				if (room == null) {
					return true;
				}
				if (!room.getRoomId().equals(accountName)) {
					return true;
				}
				if ((!session.isVerified()) && (skipIfBusy)) {
					return false;
				}
			}
			WriteFuture future = channel.write2(message);
			if ((disconnectOnFailure) && (session != null)) {
				if (!session.isVerified()) {
					future.addListener(new WriteCompletionListener(this,
							session));
				}
			}
		} catch (Exception ex) {
			if ((disconnectOnFailure) && (session != null)) {
				if (!session.isVerified()) {
					session.setVerified(true);
				}
			}
		}
		return true;
	}
}
