/*
 * Loads the server configuration and caches it. With useCache and a cached copy, no load happens.
 * Otherwise the root element is read, the defaults are merged in, and the result is written back
 * when the merge returns true. A non-null result replaces the cache. On an exception the error is
 * logged and null is returned, and the cache is left as it was. build, getConfig and save delegate
 * to loadConfig and saveConfig.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.metadata.DefaultXML;

import org.apache.log4j.Logger;

public class ServerConfigLoader extends HandlerHolder {

	private static final Logger logger = Logger
			.getLogger(ServerConfigLoader.class);

	private Message2 cachedConfig = null;

	public ServerConfigLoader(final ChatSessionBase parent) {
		super(parent);
	}

	public final boolean saveConfig(final Message2 msg) {
		// The handler receives a clone, so later changes to msg do not reach what was saved.
		return getHandler().canDelete(msg.clone());
	}

	public final Message2 loadConfig(final boolean useCache) {
		Message2 message = null;
		if (useCache) {
			message = cachedConfig;
		}
		if (message == null) {
			try {
				message = getHandler().getRootElement();
				if (mergeInto(DefaultXML.getDefaultServerXml(), message, false)) {
					saveConfig(message);
				}
				if (message != null) {
					cachedConfig = message;
				}
			} catch (final Exception e) {
				message = null;
				TaskExecutor.getInstance().execute(
						new DelayLoggerTask(new LogSource(logger),
								"load server configuration error: " + e, 2));
			}
		}
		return message;
	}

	public final void setConfig(final Message2 config) {
		cachedConfig = config;
	}

	public final Message2 build(final boolean useCache) {
		return loadConfig(useCache);
	}

	public final Message2 getConfig(final boolean useCache) {
		return loadConfig(useCache);
	}

	public final boolean save(final Message2 msg) {
		return saveConfig(msg);
	}
}
