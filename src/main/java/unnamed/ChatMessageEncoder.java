package unnamed;

import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Writes a Message2 as XML followed by one 0 byte, or as the zipped frame when the session asked
 * for zip (session attribute "z").
 */
public final class ChatMessageEncoder extends ProtocolEncoderAdapter {

	public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
		Message2 msg = (Message2) message;
		IoBuffer buffer = session.containsAttribute("z") ? msg.duplicateZippedBuffer() : msg.duplicateUnzippedBuffer();
		if (buffer != null) {
			out.write(buffer);
		}
	}
}
