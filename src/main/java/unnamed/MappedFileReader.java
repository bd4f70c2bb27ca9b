/*
 * Maps a whole file read-only into memory and wraps the mapping as an IoBuffer. The channel and
 * the file are closed before returning, and a mapping stays valid after its channel closes. Errors
 * on close are swallowed, while errors on open or map escape through @SneakyThrows.
 */
package unnamed;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import lombok.SneakyThrows;

import org.apache.mina.common.IoBuffer;

public final class MappedFileReader implements FileBufferFactory {

	@SneakyThrows
	public final IoBuffer readFile(File targetFile) {
		RandomAccessFile raf = null;
		FileChannel channel = null;
		IoBuffer iobuffer;
		try {
			raf = new RandomAccessFile(targetFile, "r");
			channel = raf.getChannel();
			// The mapping covers the file's size at this moment, so an empty file gives a
			// zero-length buffer.
			MappedByteBuffer bytebuf = channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size());
			iobuffer = IoBuffer.wrap(bytebuf);
		} finally {
			try {
				if (channel != null)
					channel.close();
			} catch (Exception ex) {
			}
			try {
				if (raf != null)
					raf.close();
			} catch (Exception ex) {
			}
		}
		return iobuffer;
	}
}
