package unnamed;

/**
 * Holds the shared {@link ConfigStore} and {@link MessageDecoder} instances.
 */
public final class ServiceLocator {

    /**
     * Set only in the constructor. No setter exists.
     */
    private ConfigStore config;

    private MessageDecoder cache;

    /**
     * Returns the shared instance.
     *
     * @return the {@link ServiceLocator} instance
     */
    public static ServiceLocator getInstance() {
        return ConstantsHolder.CONSTANTS;
    }

    /**
     * Package-private, so code in this package can build instances with their own ConfigStore and
     * MessageDecoder, separate from the shared one.
     */
    ServiceLocator() {
        this(new ConfigStore(), new MessageDecoder());
    }

    private ServiceLocator(ConfigStore config, MessageDecoder cache) {
        this.config = config;
        this.cache = cache;
    }

    public final ConfigStore getConfig() {
        return this.config;
    }

    public final MessageDecoder getCache() {
        return this.cache;
    }
}
