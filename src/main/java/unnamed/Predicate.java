/*
 * A single test deciding whether a ResultEnvelope matches; filters implement it.
 */
package unnamed;

public interface Predicate
{
    /**
     * 判定是否匹配
     */
    boolean matches(ResultEnvelope envelope);
}
