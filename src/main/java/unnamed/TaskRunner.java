/*
 * Runnable that first sets the owner's connection count to 10, then calls the task's onResult with
 * that connection and null.
 */
package unnamed;

final class TaskRunner implements Runnable {
	private FailureHandler owner;
	private final ResponseHandler task;
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		this.owner.connection.setCount(10);
		this.task.onResult(this.owner.connection, null);
	}
	
	TaskRunner (FailureHandler owner,ResponseHandler task){
		this.owner = owner;
		this.task = task;
	}
}
