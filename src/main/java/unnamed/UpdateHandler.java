/*
 * Marker subtype of ActionHandler that declares no methods of its own.
 */
package unnamed;

public interface UpdateHandler extends ActionHandler {
}
