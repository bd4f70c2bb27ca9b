/*
 * Marker sub-interface of BaseListener that adds no methods of its own.
 */
package unnamed;

public interface ConfigListener extends BaseListener {
}
