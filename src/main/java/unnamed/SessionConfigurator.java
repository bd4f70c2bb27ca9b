package unnamed;

import java.util.ArrayList;

import org.apache.asyncweb.common.HttpRequestDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.firewall.ConnectionThrottleFilter;

import com.alsara.core.http.CacheStore;
import com.alsara.core.http.HttpSession;
import com.alsara.core.http.StandardResponseFormatter;
import com.alsara.jchat.JChatServerConfig;

/**
 * Sets up one HTTP connection, the HTTP twin of SessionFilterSetup: adds the HTTP codec (the
 * project's HttpResponseEncoder and a request decoder bounded by the configured maxUPLoadSize)
 * and the connection-rate filter to the session's chain, and hands the HttpSession on to the
 * listeners as the session of every event.
 */
public final class SessionConfigurator extends AbstractFilterInitializer {

	private final StandardResponseFormatter responseFormatter;

	private final CacheStore cacheStore;

	public SessionConfigurator(HttpSession session, ArrayList listeners, ConnectionThrottleFilter connectionThrottleFilter,
			Object writeThrottleFilter, StandardResponseFormatter responseFormatter, CacheStore cacheStore) {
		super(session, listeners);
		this.responseFormatter = responseFormatter;
		this.cacheStore = cacheStore;

		// one codec per connection: the response encoder keeps a CharsetEncoder
		session.getSession().getFilterChain().addLast("codec",
				new ProtocolCodecFilter(new HttpResponseEncoder(), new HttpRequestDecoder(maxUploadSize())));

		if (connectionThrottleFilter != null) {
			session.getSession().getFilterChain().addLast("connectionThrottleFilter", connectionThrottleFilter);
		}
		if (writeThrottleFilter instanceof org.apache.mina.common.IoFilter) {
			session.getSession().getFilterChain().addLast("writeThrottleFilter",
					(org.apache.mina.common.IoFilter) writeThrottleFilter);
		}
	}

	public final StandardResponseFormatter getResponseFormatter() {
		return responseFormatter;
	}

	public final CacheStore getCacheStore() {
		return cacheStore;
	}

	/**
	 * The &lt;http-server maxUPLoadSize&gt; setting (in KB, as ExtensionFilter reads it) plus room
	 * for the multipart headers; the decoder's default when it is not set.
	 */
	private static int maxUploadSize() {
		if (JChatServerConfig.getServerSettings() != null && JChatServerConfig.getServerSettings().getBufferSize() > 0) {
			return JChatServerConfig.getServerSettings().getBufferSize() * 1024 + 64 * 1024;
		}
		return HttpRequestDecoder.DEFAULT_MAX_CONTENT_LENGTH;
	}
}
