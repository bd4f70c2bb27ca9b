/*
 * Static helpers for plain file text I/O. readFile returns the non-blank lines of a file as text
 * and swallows every error. writeFile overwrites a file as UTF-8 and first calls ensureDirectory
 * to create missing parent folders. Checked exceptions leave both writeFile and ensureDirectory
 * unchecked through sneakyThrow.
 */
package com.alsara.core.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStream;

/**
 * File,Directory utils
 * 
 */
final public class FileUtils {

	private static String separator = System.getProperty("file.separator");

	/**
	 * Blank lines are dropped, and each kept line ends with CRLF, so "a\n\nb" becomes
	 * "a\r\nb\r\n". The isTime flag is never read, and any failure gives "".
	 */
	public final static String readFile(File file, boolean isTime) {

		String result = "";

		FileReader fileReader = null;

		LineNumberReader lineReader = null;

		try {

			StringBuffer sb = new StringBuffer();

			fileReader = new FileReader(file);

			lineReader = new LineNumberReader(fileReader);

			String tmp;

			while ((tmp = lineReader.readLine()) != null) {

				if (!tmp.equals("")) {
					sb.append(tmp);
					sb.append("\r\n");
				}

			}

			lineReader.close();

			fileReader.close();

			result = sb.toString();

		} catch (Exception exp) {

			result = "";

		} finally {

			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException x) {}
			}

			if (lineReader != null) {
				try {
					lineReader.close();
				} catch (IOException x) {}
			}

		}

		return result;

	}

	public final static void writeFile(String file, String content) {

		try {

			File f = new File(file);

			OutputStream os = null;

			try {

				// Parents are made only when the file is new. A bare file name has a null parent
				// and skips that step.
				if (!f.exists()) {
					if (f.getParent() != null)
						FileUtils.ensureDirectory(f.getParent());
					f.createNewFile();
				}

				// Passing false truncates an existing file rather than appending to it.
				final FileOutputStream fos = new FileOutputStream(f, false);

				os = new BufferedOutputStream(fos);

				os.write(content.getBytes("UTF-8"));

			} finally {

				if (os != null)
					os.close();

			}

		} catch (IOException exp) {
			// The IOException reaches the caller unchanged, though the method declares no checked
			// exception.
			throw sneakyThrow(exp);
		}

	}

	/**
	 * An existing path must be both readable and writable, and the message names which access is
	 * missing. A missing path is created with all its parents, and failure to create it throws.
	 */
	public final static void ensureDirectory(String directory) {

		File f = new File(directory);

		if (f.exists()) {

			boolean isReadable = f.canRead();
			boolean isWriteable = f.canWrite();

			if (!isReadable && !isWriteable) {
				throw sneakyThrow(new Exception("Data path: " + directory + " can't read and write"));
			}

			if (!isReadable) {
				throw sneakyThrow(new Exception("Data path: " + directory + " can't read"));
			}

			if (!isWriteable) {
				throw sneakyThrow(new Exception("Data path: " + directory + " can't write"));
			}

		} else {

			if (!f.mkdirs()) {
				throw sneakyThrow(new Exception("Data path: " + directory + " can't create"));
			}

		}

	}

	/**
	 * Rethrows a checked exception without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
