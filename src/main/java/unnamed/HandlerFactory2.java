package unnamed;

/**
 * This handler factory is used to create and return the right handler to process logic for room.
 */
public final class HandlerFactory2 {

    /**
     * Create and return a right handler instance to process the logic for a specific room.
     *
     * @param info The information about a room.
     *
     * @return The corresponding traffic task thread instance, can be <code>RoomAccessFilter</code>
     *         instance or <code>TrafficTaskThread</code> instance.
     */
    public static TrafficTaskThread create(final RoomInfo info) {
        // A page size above 1 gets a RoomAccessFilter. Sizes of 1, 0 or below get a plain
        // TrafficTaskThread.
        if (info.getPageSize() > 1) {
            return new RoomAccessFilter();
        }
        return new TrafficTaskThread();
    }
}
