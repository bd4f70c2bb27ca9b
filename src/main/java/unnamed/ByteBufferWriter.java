/*
 * Accumulates bytes in a MINA IoBuffer that starts at 80 bytes and grows on demand. It keeps a
 * separate int position that setPosition changes without moving the buffer's own position.
 */
package unnamed;

import org.apache.mina.common.IoBuffer;

final class ByteBufferWriter {
	private final IoBuffer buffer;
	private int position;

	ByteBufferWriter(final ChatMessageDecoder chatMessageDecoder) {
		this.position = 0;
		this.buffer = IoBuffer.allocate(80).setAutoExpand(true);
	}

	public final IoBuffer getBuffer() {
		return this.buffer;
	}

	public final int getPosition() {
		return this.position;
	}

	public final void setPosition(final int nPosition) {
		this.position = nPosition;
	}

	/**
	 * Copies the remaining bytes of ioBuffer and advances both buffers' positions.
	 */
	public final void append(final IoBuffer ioBuffer) {
		this.buffer.put(ioBuffer);
	}
}
