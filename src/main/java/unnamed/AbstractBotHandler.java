/*
 * Abstract base for bot action handlers; declares nothing beyond ActionHandler itself.
 */
package unnamed;

public abstract class AbstractBotHandler implements ActionHandler {
}
