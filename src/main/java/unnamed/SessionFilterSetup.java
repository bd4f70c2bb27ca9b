package unnamed;

import org.apache.mina.filter.traffic.WriteThrottleFilter;
import org.apache.mina.filter.firewall.ConnectionThrottleFilter;
import java.util.ArrayList;

import org.apache.mina.filter.codec.ProtocolCodecFilter;

/**
 * SessionFilterSetup
 * 
 */
public final class SessionFilterSetup extends AbstractFilterInitializer {

	/** default codec filter */
	private static ProtocolCodecFilter codecFilter = new ProtocolCodecFilter(new CodecFactory());

	/**
	 * Constructor for SessionFilterSetup.
	 * 
	 * @param listener
	 *            the connection listener
	 * @param targetChain
	 *            the chain to add to
	 * @param connectionThrottleFilter
	 *            the connection rate filter
	 * @param writeThrottleFilter
	 *            the write throttle filter
	 */
	public SessionFilterSetup(ProtocolSession listener, ArrayList targetChain, ConnectionThrottleFilter connectionThrottleFilter, WriteThrottleFilter writeThrottleFilter) {
		super(listener, targetChain);

		// add protocol codec filter
		listener.getSession().getFilterChain().addLast("codec", SessionFilterSetup.codecFilter);

		/**
		 * add filters
		 */
		if (connectionThrottleFilter != null) {
			listener.getSession().getFilterChain().addLast("connectionThrottleFilter", connectionThrottleFilter);
		}
		if (writeThrottleFilter != null) {
			listener.getSession().getFilterChain().addLast("writeThrottleFilter", writeThrottleFilter);
		}
	}
}
