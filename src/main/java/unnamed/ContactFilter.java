/*
 * Config adapter: reading returns the pool's speak message; saving passes the config to the pool's
 * matchBroadcast and returns its result.
 */
package unnamed;

public final class ContactFilter extends DatabaseConfig2 {

    public ContactFilter(MessageTemplateSource config) {
        super(config);
    }

    @Override
    public final Message2 getConfig() {
        return getPool().getSpeakMessage();
    }

    @Override
    public final boolean saveConfig(Message2 config) {
        return this.getPool().matchBroadcast(config);
    }
}
