/*
 * File name filter that accepts names the pattern matches in full; the directory argument plays no
 * part.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

final class RegexFilenameFilter implements FilenameFilter {

	private Pattern pattern;

	public RegexFilenameFilter(File log, final Pattern pattern) {
		this.pattern = pattern;
	}

	public final boolean accept(final File dir, final String name) {
		// matches() needs the whole name to match, so pattern "log" rejects "app.log".
		return pattern.matcher(name).matches();
	}

}
