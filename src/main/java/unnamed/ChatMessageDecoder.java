/*
 * Splits the incoming byte stream into messages that end with a zero byte and hands each complete
 * message to the shared cache's decoder. Bytes that arrive after the last terminator are kept in a
 * per-session ByteBufferWriter stored as a session attribute, so one message may span several
 * decode calls. dispose removes that attribute.
 */
package unnamed;

import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * Decodes zero-terminated chat messages.
 */
public class ChatMessageDecoder implements ProtocolDecoder {

	
	/**
	 * Session attribute key of the {@link ByteBufferWriter}.
	 */
	private static final String CONTEXT_KEY = ChatMessageDecoder.class.getName()
			+ ".context";

	/**
	 * Example: input "ab\0cd" appends "ab" to the buffer, decodes it, then stores "cd" until a
	 * later call brings its terminator.
	 */
	public void decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) {
		ByteBufferWriter ctx = (ByteBufferWriter) session
				.getAttribute(ChatMessageDecoder.CONTEXT_KEY);
		if (ctx == null) {
			ctx = new ByteBufferWriter(this);
			session.setAttribute(ChatMessageDecoder.CONTEXT_KEY, ctx);
		}
		// The count saved by the previous call is restored here, and any non-zero byte resets it.
		int matchCount = ctx.getPosition();
		int oldPos = in.position();
		int oldLimit = in.limit();
		boolean pastEndMatched = false;
		while (in.hasRemaining()) {
			byte b = in.get();
			// a zero byte ends a message
			switch (b) {
			case 0:
				pastEndMatched = true;
				break;
			default:
				matchCount = 0;
			}
			if (pastEndMatched) {
				int pos = in.position();
				// The limit stops one byte short, so the terminating zero is never copied into the
				// message buffer.
				int limit = pos - 1;
				in.limit(limit);
				in.position(oldPos);
				ctx.append(in);
				in.limit(oldLimit);
				// The input's limit and position are restored so scanning continues right after
				// the terminator.
				in.position(pos);
				IoBuffer buf = ctx.getBuffer();
				buf.flip();
				buf.limit(buf.limit() - matchCount);
				try {
					Message2 obj = decodeMsg(buf);
					if (obj != null)
						out.write(obj);
				} finally {
					// The buffer is cleared even when decoding throws, so the next message starts
					// empty.
					buf.clear();
				}
				oldPos = pos;
				pastEndMatched = false;
				matchCount = 0;
			}
		}
		// The unterminated tail is buffered for the next call.
		in.position(oldPos);
		ctx.append(in);
		ctx.setPosition(matchCount);
	}

	public void finishDecode(IoSession session, ProtocolDecoderOutput out) {
		// We have nothing to do here
	}

	public void dispose(IoSession session) {
		ByteBufferWriter ctx = (ByteBufferWriter) session
				.getAttribute(ChatMessageDecoder.CONTEXT_KEY);
		if (ctx != null) {
			session.removeAttribute(ChatMessageDecoder.CONTEXT_KEY);
		}
	}

	/**
	 * Decodes one message, or returns null when the buffer holds
	 * at most one byte.
	 */
	protected Message2 decodeMsg(IoBuffer data) {
		// A buffer of 0 or 1 bytes yields null, and decode then writes nothing.
		try {
			Message2 message = null;
			int size = data.limit();
			if(size>1){
				byte[] buff = new byte[size];
				data.get(buff);
				message = ServiceLocator.getInstance().getCache().decode(buff);
			}
			return message;
		} finally {
		}
	}

}
