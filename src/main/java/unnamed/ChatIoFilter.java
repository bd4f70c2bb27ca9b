/*
 * A final DatabasePool that only passes its pool to the parent constructor.
 */
package unnamed;

public final class ChatIoFilter extends DatabasePool {

	public ChatIoFilter(AbstractConnectionPool pool) {
		super(pool);
	}

}
