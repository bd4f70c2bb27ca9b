/*
 * Pairs a name with a value or an exception. All three fields are final and set only in the
 * constructor, and nothing checks them for null.
 */
package unnamed;

/**
 * Holds a name, a value and an exception.
 */
public final class ResultEnvelope {

    private final String name;

    private final Object value;

    private final Exception error;

    public ResultEnvelope(String name, Object value, Exception error) {
        this.name = name;
        this.value = value;
        this.error = error;
    }

    public final String getName() {
        return this.name;
    }

    public final Object getValue() {
        return this.value;
    }

    public final Exception getError() {
        return this.error;
    }
}
