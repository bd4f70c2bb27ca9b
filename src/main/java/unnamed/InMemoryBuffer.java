/*
 * Reads a whole file into one heap IoBuffer sized from the file length and flipped for reading. An
 * IOException leaves as an unchecked rethrow of the same exception.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

import org.apache.mina.common.IoBuffer;

/**
 * This factory will generate the actual buffer in memory.
 */
public final class InMemoryBuffer implements FileBufferFactory {

    /**
     * {@inheritDoc}
     */
    public final IoBuffer readFile(final File file) {
        try {
            RandomAccessFile raf = null;
            FileChannel channel = null;
            IoBuffer fb;
            try {
                fb = IoBuffer.allocate((int) file.length());
                raf = new RandomAccessFile(file, "r");
                channel = raf.getChannel();
                channel.read(fb.buf());
                // flip sets the limit to the bytes read and the position to zero, so callers read
                // from the start.
                fb.flip();
            } finally {
                // Each close has its own catch, so a failure closing the channel still lets the
                // file be closed.
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (Exception e) {
                        // ignored
                    }
                }
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
            return fb;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
        // The unchecked cast lets the checked exception propagate without a throws clause. The
        // RuntimeException return type only lets callers write 'throw sneakyThrow(e)'.
        throw (T) t;
    }
}
