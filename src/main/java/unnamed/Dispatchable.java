package unnamed;

/**
 * A task run on the calling thread by dispatch().
 */
public interface Dispatchable {
	void dispatch();
}
