package unnamed;

import java.io.File;

import org.apache.mina.common.IoBuffer;

/**
 * Selects the buffer factory by file size.
 * <p>
 * Files longer than {@link Integer#MAX_VALUE} bytes go to the mapped file reader,
 * all others to the in-memory buffer.
 * </p>
 */
public final class FileBufferSelector implements FileBufferFactory {

    private FileBufferFactory memoryBuffer = new InMemoryBuffer();

    private FileBufferFactory mappedFile = new MappedFileReader();

    /**
     * Reads a file into a byte buffer.
     *
     * @param file the file to read
     * @return IoBuffer containing the file data
     */
    @Override
    public final IoBuffer readFile(File file) {
        // A length of up to 2,147,483,647 bytes goes to memoryBuffer; one byte more goes to
        // mappedFile. A missing file reports length 0 and goes to memoryBuffer.
        if (file.length() > Integer.MAX_VALUE) {
            return mappedFile.readFile(file);
        }
        return memoryBuffer.readFile(file);
    }
}
