/*
 * Gives subclasses a response formatter and a cache store, each created once per instance and
 * exposed through final getters.
 */
package unnamed;

import com.alsara.core.http.CacheStore;
import com.alsara.core.http.ExpiringCacheStore;
import com.alsara.core.http.StandardResponseFormatter;

public abstract class AbstractResponseConfig extends SessionHandlerFactory {
	private int timeoutSeconds = 300;
	private StandardResponseFormatter responseFormatter = new StandardResponseFormatter();

	/**
	 * Field initializers run in declaration order, so timeoutSeconds is already 300 when the
	 * expiring cache store is built; declaring it after this field would pass 0.
	 */
	private CacheStore cacheStore = new ExpiringCacheStore(
			timeoutSeconds);

	public final StandardResponseFormatter getResponseFormatter() {
		return responseFormatter;
	}

	public final CacheStore getCacheStore() {
		return cacheStore;
	}
}
