package unnamed;

/**
 * Options a group's rooms start with.
 */
public abstract class AbstractRoomOption {
}
