package unnamed;

import java.io.File;

import org.apache.mina.common.IoBuffer;

/**
 * Factory interface for creating IoBuffer objects from files.
 */
public interface FileBufferFactory
{
  /**
   * Creates an IoBuffer for the given file.
   */

  IoBuffer readFile(final File file);
}
