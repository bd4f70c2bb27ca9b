package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The group's filter words: the raw words, their compiled patterns (same order), the replacement
 * text and whether user names are filtered too.
 */
public final class NameFilter {
	private volatile ArrayList words = new ArrayList();
	private volatile ArrayList patterns = new ArrayList();
	private volatile String replacement = "***";
	private volatile boolean enabled = false;

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final void setFilterUserName(boolean enabled) {
		this.enabled = enabled;
	}

	public final String getReplacement() {
		return replacement;
	}

	public final void setReplacement(String replacement) {
		this.replacement = replacement;
	}

	public final void setWords(ArrayList words) {
		this.words = words;
	}

	public final void setPatterns(ArrayList patterns) {
		this.patterns = patterns;
	}

	public final Iterator wordIterator() {
		return new ArrayList(words).iterator();
	}

	public final Iterator patternIterator() {
		return new ArrayList(patterns).iterator();
	}

	/** Drops the words and patterns. */
	public final void clear() {
		words = new ArrayList();
		patterns = new ArrayList();
	}

	/** Back to the defaults: replacement "***", user names not filtered. */
	public final void reset() {
		replacement = "***";
		enabled = false;
	}
}
