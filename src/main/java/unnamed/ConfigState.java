package unnamed;

/**
 * Mutable holder of a text, a count and a flag; text starts as the empty string, count as zero and
 * enabled as false.
 */
public class ConfigState {

    private String text = "";

    private int count;

    private boolean enabled = false;

    /**
     * @return the text
     */
    public final String getText() {
        return text;
    }

    /**
     * @param text
     *            the text to set
     */
    public final void setText(final String text) {
        // No null check here, so after setText(null) getText returns null.
        this.text = text;
    }

    /**
     * @return the count
     */
    public final int getCount() {
        return count;
    }

    /**
     * @param count
     *            the count to set
     */
    public final void setCount(final int count) {
        this.count = count;
    }

    /**
     * @return the enabled
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * @param enabled
     *            the enabled to set
     */
    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

}
