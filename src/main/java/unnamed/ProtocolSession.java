package unnamed;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.common.IoSession;
import org.apache.mina.common.WriteFuture;

/**
 * The project's wrapper of a MINA IoSession: what handlers write to and close.
 */
public class ProtocolSession implements MessageListener2 {

	private final IoSession session;

	private final AtomicInteger counter = new AtomicInteger();

	private String name;

	public ProtocolSession(IoSession session) {
		this.session = session;
	}

	public final IoSession getSession() {
		return session;
	}

	public WriteFuture write2(Message2 message) {
		return session.write(message);
	}

	public final WriteFuture send(Message2 message) {
		return write2(message);
	}

	public final WriteFuture write(Message2 message) {
		return write2(message);
	}

	/**
	 * Closes the connection once what is written to it is sent; reason is the caller's code for the log.
	 */
	public void close(int reason) {
		session.closeOnFlush();
	}

	public final void close(boolean immediately) {
		session.close(immediately);
	}

	public final void closeAfterFlush() {
		session.closeOnFlush();
	}

	public final boolean isConnected() {
		return session.isConnected();
	}

	public final boolean isReady() {
		return session.isConnected();
	}

	public final InetAddress getRemoteInetAddress() {
		SocketAddress address = session.getRemoteAddress();
		return address instanceof InetSocketAddress ? ((InetSocketAddress) address).getAddress() : null;
	}

	public final Object getAttachment() {
		return session.getAttachment();
	}

	public final Object setAttachment(Object attachment) {
		return session.setAttachment(attachment);
	}

	/**
	 * Counts the messages of this connection.
	 */
	public final int nextId() {
		return counter.incrementAndGet();
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}
}
