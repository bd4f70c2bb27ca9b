package unnamed;

import com.alsara.jchat.JChatServerConfig;

/**
 * IMI: a logged-in user has the server invite the friends of one of his IM accounts, as the imc
 * part of the Login reply offers when the im-friends-invitation module is on. tp picks the network
 * (msn, the module's type, by default; jabber; twitter), a and p are the IM account and password.
 * The connection runs on the IM invitation workers (JChatServerConfig.appController) with the
 * controller its enqueue accepts (MsnListener, UserNotifier, WelcomeTask); the InvitationCallback
 * answers the user with &lt;IMI r&gt;. r="2" at once when the module is off or a or p is missing.
 */
public final class ImInvitationHandler extends AbstractRequestHandler {

	public final void handle(ProtocolSession session, Object message) {
		Message2 request = (Message2) message;
		Session2 user = findUser(session, message);
		if (user == null) {
			return;
		} else if (!user.isLoggedIn()) {
			ClientModes.onDisconnect(session);
			return;
		}
		ChatGroup group = user.getContext();
		ServerContext settings = group.getThrottle();
		if (!settings.isEnabled() || request.getParam("a") == null || request.getParam("p") == null) {
			Message2 reply = request.clone();
			reply.addParam("r", "2");
			user.getMessageListener().write2(reply);
			return;
		}
		String type = request.getParam("tp") != null ? request.getParam("tp").getValue() : settings.getType();
		String account = request.getParam("a").getValue();
		String password = request.getParam("p").getValue();
		InvitationCallback callback = new InvitationCallback(user, group.getGroupName(), user.getName());
		final ConnectionBase connection;
		if ("jabber".equalsIgnoreCase(type)) {
			connection = new JabberClient(account, password, type, group);
			connection.enqueue(new UserNotifier(settings, connection, callback));
		} else if ("twitter".equalsIgnoreCase(type)) {
			connection = new TwitterConnection(account, password, type, group);
			connection.enqueue(new WelcomeTask(settings, connection, callback));
		} else {
			connection = new MsnClient(account, password, type, group);
			connection.enqueue(new MsnListener(settings, connection, callback));
		}
		JChatServerConfig.appController.execute(new Runnable() {
			public void run() {
				connection.getThread();
			}
		});
	}
}
