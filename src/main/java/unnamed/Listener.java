package unnamed;

/**
 * Marker type of listeners (NioSocketServer implements it, ChatListener extends it).
 */
public interface Listener {
}
