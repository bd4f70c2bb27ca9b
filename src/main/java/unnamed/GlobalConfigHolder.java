package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;
import com.alsara.jchat.metadata.DefaultXML;

import org.apache.log4j.Logger;

public class GlobalConfigHolder extends AbstractHandler {
	private static final Logger logger = Logger
			.getLogger(GlobalConfigHolder.class);

	private Message2 cachedConfig = null;

	/**
	 * Saves a clone rather than the caller's message.
	 */
	public static boolean storeConfig(Message2 config) {
		return JChatServerConfig.getRegistry().save(config.clone());
	}

	/**
	 * Once a load has succeeded, the cached message is returned and the registry is not read
	 * again unless refresh is true. If loading throws, the result is null, so callers must handle null.
	 */
	public final Message2 getGlobalConfig(boolean refresh) {
		Message2 config = this.cachedConfig;

		if (config == null || refresh) {
			try {
				config = JChatServerConfig.getRegistry().load();
				// fill in missing defaults and persist when anything was added
				boolean dirty = false;
				if (this.mergeInto(DefaultXML.getDefaultFcServerXml(),
						config, false)) {
					dirty = true;
				}
				if (dirty) {
					GlobalConfigHolder.storeConfig(config);
				}
				// Only a non-null load is cached, so a failed or empty load is tried again on the
				// next call.
				if (config != null) {
					this.cachedConfig = config;
				}
			} catch (Exception ex) {
				config = null;
				TaskExecutor.getInstance().execute(
						new DelayLoggerTask(new LogSource(logger),
								"load global configuration error: " + ex, 2));
			}
		}
		return config;
	}
}
