/*
 * Marker interface that adds no members to Flag.
 */
package unnamed;

public interface MessageListener2 extends Flag {
}
