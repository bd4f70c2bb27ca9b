/*
 * Keeps this node's known servers and a host cache in two concurrent maps keyed by name, and a new
 * entry replaces any earlier one with the same key. start registers this server's own settings and
 * launches the minute-by-minute registry check. onEvent and accept are hooks that do nothing here,
 * and accept lets every event through.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

import com.alsara.jchat.JChatServerConfig;

public class SessionManager {

	private ConcurrentHashMap sessions = new ConcurrentHashMap();

	private ConcurrentHashMap caches = new ConcurrentHashMap();

	public final boolean isSelf(final ConnectionTarget cs) {
		return cs.getName().equals(JChatServerConfig.getServerSettings().getName());
	}

	public void onEvent(final Message2 event) {}

	public boolean accept(final ConnectionTarget cs, final Message2 event) {
		return true;
	}

	public void start() {
		this.addSession(JChatServerConfig.getServerSettings());
		final ServerManagerThread smt = new ServerManagerThread();
		smt.start();
	}

	/**
	 * A numeric recordId is looked up by id; one that fails Integer.parseInt, such as "lobby" or
	 * "99999999999", is looked up by room name instead. Null or empty ids, unknown groups and any
	 * other error give null.
	 */
	public ChatRoom2 lookupRecord(final String sessionName, final String recordId) {
		ChatRoom2 record = null;
		try {
			if ((recordId != null) && (recordId.length() > 0)) {
				final ChatGroup se = ChatGroup.getGroup(sessionName);
				if (se != null) {
					try {
						Integer.parseInt(recordId);
						record = se.getRoom(recordId);
					} catch (final Exception e1) {
						record = se.findRoomByName(recordId);
					}
				}
			}
		} catch (final Exception e1) {
			record = null;
		}
		return record;
	}

	public final void addSession(final ConnectionTarget session) {
		this.sessions.put(session.getName(), session);
	}

	public final ConnectionTarget getSession(final String id) {
		return (ConnectionTarget) this.sessions.get(id);
	}

	public final ConnectionTarget[] getSessions() {
		return (ConnectionTarget[]) this.sessions.values().toArray(new ConnectionTarget[0]);
	}

	public final void clearCaches() {
		this.caches.clear();
	}

	public final void addCache(final NameValuePair nvp) {
		this.caches.put(nvp.getName(), nvp);
	}

	public final NameValuePair getCache(final String id) {
		return (NameValuePair) this.caches.get(id);
	}

	/**
	 * Example: an enabled, running server gives se="1" and he="1"; the three ports are written as
	 * decimal text.
	 */
	public final Message2 toStatusEvent(final ConnectionTarget cs) {
		final Message2 element = new Message2("si");
		element.addParam("sid", cs.getName());
		element.addParam("pa", cs.getBindHost());
		element.addParam("pp", String.valueOf(cs.getLocalPort()));
		element.addParam("se", cs.isEnabled() ? "1" : "0");
		element.addParam("sa", cs.getPublicHost());
		element.addParam("sp", String.valueOf(cs.getProxyPort()));
		element.addParam("he", cs.isRunning() ? "1" : "0");
		element.addParam("ha", cs.getServerHost());
		element.addParam("hp", String.valueOf(cs.getRemotePort()));
		return element;
	}
}
