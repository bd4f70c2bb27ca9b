package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.mina.filter.traffic.ReadThrottleFilter;
import org.apache.mina.filter.traffic.ReadThrottlePolicy;

/**
 * Limits what one chat connection may send: a flood raises an IoFloodException.
 */
public final class SessionFilter extends ReadThrottleFilter {

	private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

	public SessionFilter() {
		super(scheduler, ReadThrottlePolicy.EXCEPTION);
	}
}
