/*
 * Applies a request to update a user's details and, optionally, password, then replies with an
 * "EU" message holding the user name and a result code: 0 applied, 1 failed, 2 new password
 * rejected. The target is the name in "un" when the requester's settings allow user info edits;
 * otherwise it is the requester. When an admin session targets an admin account, the password goes
 * through ChangeAdminPwdHandler first. Every other case goes straight to the router's updateUser.
 */
package unnamed;

/**
 * Handler that updates specified user information.
 *
 */
public final class UpdateUserHandler extends AbstractRequestHandler {

	/**
	 * Singleton instance.
	 */
	private static final UpdateUserHandler INSTANCE = new UpdateUserHandler();

	/**
	 * Gets singleton instance.
	 *
	 * @return singleton instance, non-null.
	 */
	public static UpdateUserHandler getInstance() {
		return UpdateUserHandler.INSTANCE;
	}

	/**
	 * Creates a UpdateUserHandler.
	 */
	private UpdateUserHandler() {
		super();
	}

	public final void handle(final ProtocolSession session, final Object request) {
		final Message2 reqMail = (Message2) request;
		Session2 userSession = findUser(session, request);
		if (userSession == null) {
			return;
		}
		if (!userSession.isLoggedIn()) {
			ClientModes.onDisconnect(session);
			return;
		}
		ChatGroup chatGroup = userSession.getContext();
		// 2 marks a rejected new password and skips every update; the other paths overwrite this
		// default.
		int result = 1;

		final ContactInfo user = new ContactInfo();
		ClientState attributes;

		// For another user a fresh ClientState is filled from the request by ProfileHandler;
		// otherwise the session's own attributes are used.
		if (userSession.getProfile().getSettings().isUserInfoEnabled()
				&& reqMail.getParam("un") != null) {
			user.setTitle(reqMail.getParam("un").getValue().trim());
			attributes = new ClientState();
			attributes.setExtra(user.getTitle());
			ProfileHandler.applyUserInfo(reqMail, chatGroup, attributes);
		} else {
			user.setTitle(userSession.getName());
			attributes = userSession.getAttributes();
		}

		if (reqMail.getParam("npwd") != null) {
			String password = reqMail.getParam("npwd")
					.getValue();
			// An empty "npwd" is ignored and leaves the url unset; a non-empty one must pass
			// isValidName and is then hashed and stored lower-cased in url.
			if (password.length() > 0) {
				if (!chatGroup.isValidName(password, false)) {
					// invalid password
					result = 2;
				} else {
					password = com.alsara.jchat.JChatServerConfig.statsCounter.md5(password, "UTF-8");
					user.setUrl(password.toLowerCase());
				}
			}
		}
		
		if (result != 2) {
			// An admin may change an admin account only if it is their own (name compared ignoring
			// case) or their settings allow override; otherwise the result is 1.
			if (userSession.isAdmin()) {
				final AccountCredentials administrator = chatGroup
						.findAdmin(user.getTitle());
				if (administrator != null) {
					if (administrator.getUsername().equalsIgnoreCase(
							userSession.getName())
							|| userSession.getProfile().getSettings()
									.isAdminOverride()) {
						int res = ChangeAdminPwdHandler
								.applyAdminPassword(chatGroup, administrator,
										user.getTitle(), user.getUrl(),
										administrator.getRole());
						// On success the hash is saved, url is cleared so applyUpdate does not
						// carry the password, and the saved hash is then sent by
						// sendChangeAdminPwd.
						if (res == 0) {
							final String adminPassword = user.getUrl();
							user.setUrl("");
							applyUpdate(chatGroup, user, attributes);
							result = 0;
							ChangeAdminPwdHandler.sendChangeAdminPwd(
									chatGroup, user.getTitle(), adminPassword,
									administrator.getRole());
						} else {
							result = 1;
						}
					} else {
						result = 1;
					}
				} else {
					// A name that matches no admin account is updated like any user.
					result = applyUpdate(chatGroup, user, attributes);
				}
			} else {
				result = applyUpdate(chatGroup, user, attributes);
			}
		}
		// The reply goes only to the requesting session, for every result.
		Message2 updatedNotice = new Message2("EU");
		updatedNotice.addParam("un", user.getTitle());
		updatedNotice.addParam("r", String.valueOf(result));

		userSession.getMessageListener().send(updatedNotice);
	}

	/**
	 * Applies user update to server.
	 */
	private static int applyUpdate(final ChatGroup chatGroup,
			final ContactInfo user, final ClientState attributes) {
		// Maps the router's boolean to the reply code: true gives 0, false gives 1.
		final ChatRouter link = chatGroup.getServerLink();
		final boolean applied = link.updateUser(user, attributes);
		return applied ? 0 : 1;
	}
}
