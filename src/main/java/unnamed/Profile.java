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

    /** The group's client settings (ChatGroup.getTasks()): the name is the client documentRoot,
     * the settings holder is the ad (enable flag + script). */
    public final String getDocumentRoot() { return getName(); }
    public final void setDocumentRoot(String documentRoot) { setName(documentRoot); }
    public final ValueHolder getAd() { return settings; }
    public final ValueHolder getAdSettings() { return settings; }
    public final ValueHolder getAdConfig() { return settings; }
}
