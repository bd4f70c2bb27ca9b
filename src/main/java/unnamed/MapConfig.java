package unnamed;

import java.util.HashMap;

/**
 * A ConfigState plus a raw HashMap; attributes stays null until set, and the setter stores the
 * given map.
 */
public final class MapConfig extends ConfigState {

    private HashMap attributes;

    /**
     * @return the attributes
     */
    public final HashMap getAttributes() {
        return attributes;
    }

    /**
     * @param attributes
     *            the attributes to set
     */
    public final void setAttributes(final HashMap attributes) {
        this.attributes = attributes;
    }
}
