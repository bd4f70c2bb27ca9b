package unnamed;

/**
 * Base type of the value beans (TextValue).
 */
public abstract class BaseValue {
}
