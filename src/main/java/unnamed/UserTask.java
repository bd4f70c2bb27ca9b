/*
 * Base for per-user tasks in a group: dispatch only calls the subclass's process, which can use
 * the session, the user and any data given beforehand through setData.
 */
package unnamed;

abstract class UserTask implements Dispatchable {

    protected final ChatGroup session;
    private Session2 user = null;
    private Message2 data = null;

    public UserTask(ChatGroup session, Session2 user) {
        this.session = session;
        this.user = user;
    }

    public final void setData(Message2 data) {
        this.data = data;
    }

    public final Message2 getData() {
        return this.data;
    }

    public final Session2 getUser() {
        return this.user;
    }

    public final void dispatch() {
        this.process();
    }

    public abstract void process();
}
