/*
 * Sets up each chat group: it validates the group's license record, builds a cross-domain policy
 * from the allowed-host list, and places the group's document root under a fixed directory named
 * after the group.
 */
package unnamed;

import com.alsara.jchat.JChatServerConfig;

public final class VirtualHostConfigurer extends ClusterSessionManager {

	@Override
	public final void checkGroupLicense(ChatGroup w) {
		try {
			RecordParser record;
			// A size of -1 marks a bad record; the resulting exception, like any other thrown
			// here, is rethrown unchecked through sneakyThrow.
			if ( (record = new RecordParser(w)).size() == -1 ) {
				throw new Exception("group license error");
			}
			w.setRecordParser(record);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public final void applyParameters(ChatGroup w, Message2 message) {
		super.applyParameters(w, message);
	}

	@Override
	public final void configureHosts(ChatGroup w) {
		// Each call starts from a new policy with "localhost" always allowed.
		w.setCommandSet(new CrossDomainPolicy());
		w.getCommandSet().clearDomains();
		w.getCommandSet().addDomain("localhost");

		// The list is split on commas without trimming, so spaces around an entry stay part of the
		// domain.
		String[] allowedHosts = w.getDefaultPolicy().getSettings().getAllowedHosts().split(",");

		for (int i = 0; i < allowedHosts.length; i++) {
			String host = allowedHosts[i];
			w.getCommandSet().addDomain(allowedHosts[i]);

			// A "*" entry is added as a domain like the others and also marks the group active.
			if (host.equals("*")) {
				w.setActive(true);
			}
		}

		// The policy is built only after every domain has been added.
		w.getCommandSet().buildPolicy();
	}

	@Override
	protected final String getDocumentRoot(ChatGroup w) {
		// The group's name is appended under the fixed root, for example ".../htdocs/" followed by
		// the group name when the separator is "/".
		return (new StringBuilder("/home/service/newhost/htdocs"))
				.append(JChatServerConfig.fileSeparator).append(
						w.getGroupName()).toString();
	}

	// rethrows the original exception without wrapping or declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so no ClassCastException occurs and the original
		// throwable escapes unchecked. The RuntimeException return type only lets callers write
		// "throw".
		throw (T) thrown;
	}

}
