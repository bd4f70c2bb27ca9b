package unnamed;

import java.util.ArrayList;

/**
 * A batch of mails (Callback) sent together when the task runs: ServerTask through the configured
 * SMTP server, MailSender through MailQue. StorageFactory picks one.
 */
public abstract class MailSendTask implements Runnable {

	protected final ArrayList tasks = new ArrayList();

	public final void addTask(Callback task) {
		tasks.add(task);
	}

	public abstract void execute();

	public final void run() {
		this.execute();
	}
}
