/*
 * Adds no members to Listener; it only gives chat listeners their own type.
 */
package unnamed;

public interface ChatListener extends Listener {}
