/*
 * Declares no members of its own; it only extends MessageTemplateSource.
 */
package unnamed;

public interface MessageHandlerContract extends MessageTemplateSource {
}
