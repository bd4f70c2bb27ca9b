package unnamed;

/**
 * This class represent an attribute object. An attribute object is included by an xml message.
 */
public final class Attribute2 implements Cloneable {

    /**
     * The constructor is the only one and always overwrites these "" defaults. A null passed in
     * stays null.
     */
    private String name = "";

    private String value = "";

    /**
     * Construct an attribute instance with name and value.
     *
     * @param name  The name of the attribute.
     * @param value The value of the attribute.
     */
    public Attribute2(final String name, final String value) {
        this.name = name;
        // ConfigStore escapes this value by calling length on it, so a null value fails when the
        // message is serialized to XML.
        this.value = value;
    }

    /**
     * Retrieve the name of the attribute.
     *
     * @return The name of the attribute.
     */
    public final String getName() {
        return name;
    }

    /**
     * Set the attribute name.
     *
     * @param name The new name of the attribute.
     */
    public final void setName(final String name) {
        this.name = name;
    }

    /**
     * Retrieve the value of the attribute.
     *
     * @return The value of the attribute.
     */
    public final String getValue() {
        return value;
    }

    /**
     * Set the new value of the attribute.
     *
     * @param value The new value of the attribute.
     */
    public final void setValue(final String value) {
        this.value = value;
    }
}
