package unnamed;

/**
 * Marker super-interface of ConfigListener.
 */
public interface BaseListener {
}
