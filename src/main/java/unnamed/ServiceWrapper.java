/*
 * A DatabasePool that adds nothing of its own; its constructor only hands the target pool to the
 * superclass.
 */
package unnamed;

public final class ServiceWrapper extends DatabasePool {
    public ServiceWrapper(AbstractConnectionPool pTarget) {
        super(pTarget);
    }
}
