package unnamed;

/**
 * This interface is used as a flag.
 */
public interface Flag {

    /**
     * If the service is ready to user or not.
     *
     * @return true if the service is ready; false if not.
     */
    boolean isReady();
}
