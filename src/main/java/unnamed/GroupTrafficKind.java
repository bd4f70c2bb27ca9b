/*
 * A TimeRange subtype with no members of its own, used as the key type for group traffic queries.
 */
package unnamed;

public final class GroupTrafficKind extends TimeRange {
}
