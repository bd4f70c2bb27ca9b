package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds a key, a timestamp and a completion flag.
 */
public final class PendingRequest {

    /**
     * Key and timestamp are fixed at construction and never change.
     */
    private final String key;

    private final long timestamp;

    /**
     * Atomic flag indicating completion status
     */
    private AtomicBoolean completed = new AtomicBoolean(false);

    public PendingRequest(String key, long timestamp) {
        this.key = key;
        this.timestamp = timestamp;
    }

    public final String getKey() {
        return this.key;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Returns the completion status.
     *
     * @return true if the request has been marked completed
     */
    public final boolean isCompleted() {
        return this.completed.get();
    }

    /**
     * Marks the request as completed; the argument is not used.
     */
    public final void markCompleted(boolean completed) {
        this.completed.set(true);
    }
}
