package unnamed;

public final class Profile {

    /**
     * Defaults to an empty string, never null until set.
     */
    private String name = "";
    private ValueHolder settings = new ValueHolder();

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the same holder each time, so changes to it are live.
     */
    public final ValueHolder getSettings() {
        return settings;
    }
}
