/*
 * Both handler factory methods build a new SessionConfigurator for each MINA IoSession. It wraps
 * the session in an HttpSession and passes on the listeners, throttle filter, response formatter
 * and cache store from the base config, with null as the fourth argument.
 */
package unnamed;

import org.apache.mina.filter.firewall.ConnectionThrottleFilter;
import java.util.ArrayList;

import com.alsara.core.http.HttpSession;

import org.apache.mina.common.IoSession;
import org.apache.mina.handler.multiton.SingleSessionIoHandler;

final class SessionHandlerFactory3 extends AbstractResponseConfig {
	private SessionConfigurator buildSessionHandler(IoSession session) {
		final HttpSession msgDispatcher = new HttpSession(session);
		final ArrayList sessionList = this.getListeners();
		final ConnectionThrottleFilter filter = this.getConfig();
		return new SessionConfigurator(msgDispatcher, sessionList, filter,
				null, this.getResponseFormatter(), this.getCacheStore());
	}

	@Override
	public final SingleSessionIoHandler getHandler(IoSession session) {
		return this.buildSessionHandler(session);
	}

	@Override
	public final AbstractFilterInitializer createHandler(IoSession session) {
		return this.buildSessionHandler(session);
	}
}
