/*
 * Answers a sync request only when the session was an entry in ConnectionLimiter.sessions and
 * removes it, so a repeat is ignored; the request is echoed back first. A sid that is unknown
 * locally but present in the registry has its bind, public and server hosts replaced by any cached
 * values, and is then added to the handler.
 */
package unnamed;

import com.alsara.jchat.JChatServerConfig;

public final class SessionSyncHandler implements ActionHandler {

	public final void handle(final ProtocolSession session, final Object action) {
		if (ConnectionLimiter.sessions.remove(session) == null) return;
		final Message2 jm = (Message2) action;
		session.send(jm.clone());
		final String sid = jm.getParam("sid").getValue();
		ConnectionTarget cs;
		if ((cs = JChatServerConfig.getHandler().getSession(sid)) == null) {
			if ((cs = JChatServerConfig.getRegistry().findSession(sid)) != null) {
				NameValuePair nvp;
				if ((nvp = JChatServerConfig.getHandler().getCache(cs.getBindHost())) != null) {
					cs.setBindHost(nvp.getValue());
				}
				if ((nvp = JChatServerConfig.getHandler().getCache(cs.getPublicHost())) != null) {
					cs.setPublicHost(nvp.getValue());
				}
				if ((nvp = JChatServerConfig.getHandler().getCache(cs.getServerHost())) != null) {
					cs.setServerHost(nvp.getValue());
				}
				JChatServerConfig.getHandler().addSession(cs);
			}
		}
	}
}
