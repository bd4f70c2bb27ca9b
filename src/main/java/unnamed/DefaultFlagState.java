/*
 * A FlagState subclass that adds nothing, so it starts disabled.
 */
package unnamed;

public class DefaultFlagState extends FlagState {

}
