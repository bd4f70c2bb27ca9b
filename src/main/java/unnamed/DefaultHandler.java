/*
 * Declares a final subclass of BaseValue that adds no members of its own.
 */
package unnamed;

public final class DefaultHandler extends BaseValue {

}
