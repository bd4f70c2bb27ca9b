package unnamed;

/**
 * Base of the database settings. The stored settings of each database type are one read/write
 * pair of the MessageTemplateSource (see DataFileManager and DataContext): CommonDB offline/offline,
 * Mysql broadcast/remove, ODBC remove/kick, Oracle kick/speak, DefaultDB (HSQLDB) speak/broadcast,
 * Derby invite/invite. getDataSource, getStore and getSource are aliases of the ODBC, Oracle and
 * Derby pairs.
 */
public abstract class ConfigAliasBase {

	public abstract MessageTemplateSource getPool();

	/** Reads the stored settings message. */
	public abstract Message2 getConfig();

	/** Writes the settings message; true when stored. */
	public abstract boolean saveConfig(Message2 config);

	/** Applies a settings message to this object. */
	public abstract void applyConfig(Message2 config);

	protected Message2 loadConfig() {
		return getConfig();
	}

	protected Message2 buildConfig(Message2 config) {
		applyConfig(config);
		return config;
	}

	/** ODBC.xml pair. */
	public final Alias getDataSource() {
		return new Alias(getPool(), 2);
	}

	/** Oracle.xml pair. */
	public final Alias getStore() {
		return new Alias(getPool(), 3);
	}

	/** Derby.xml pair. */
	public final Alias getSource() {
		return new Alias(getPool(), 5);
	}

	/**
	 * One read/write pair of a MessageTemplateSource, under the names the settings classes use.
	 */
	public static final class Alias {
		private final MessageTemplateSource source;
		private final int pair;

		Alias(MessageTemplateSource source, int pair) {
			this.source = source;
			this.pair = pair;
		}

		public final Message2 read() {
			switch (pair) {
			case 2:
				return source.getRemoveMessage();
			case 3:
				return source.getKickMessage();
			default:
				return source.getInviteMessage();
			}
		}

		public final boolean write(Message2 config) {
			switch (pair) {
			case 2:
				return source.matchKick(config);
			case 3:
				return source.matchSpeak(config);
			default:
				return source.matchInvite(config);
			}
		}

		public final Message2 getConfig() {
			return read();
		}

		public final boolean isValid(Message2 config) {
			return write(config);
		}

		public final Message2 getTemplate() {
			return read();
		}

		public final boolean saveTemplate(Message2 config) {
			return write(config);
		}
	}
}
