package unnamed;

/**
 * Result of the nickname check started by ProfileHandler (EUP). Count 2 means the nickname is
 * taken or invalid; 3 (free in the user table, or unchanged) and 4 (not known to the auth url)
 * let the change through. On success the nickname and the profile attributes of the request are
 * applied, the group gets a CUP notice and the user an EUP result 0 that is also relayed to the
 * group's other servers; otherwise the user alone gets EUP with the count (1 on an error) as result.
 */
public final class ProfileUpdateCallback extends AuthUrlCallback {
	private final ProfileHandler handler;
	private final Message2 request;
	private final String nickname;

	public ProfileUpdateCallback(ProfileHandler handler, Session2 user, String url, Message2 request, String nickname) {
		super(user, url);
		this.handler = handler;
		this.request = request;
		this.nickname = nickname;
	}

	public final void onResult(ConfigState s, Exception e) {
		final Session2 user = getConnection();
		final int count = (s == null || e != null) ? 1 : s.getCount();
		if (count == 3 || count == 4) {
			user.setNickname(nickname);
			ProfileHandler.applyUserInfo(request, user.getContext(), user.getAccountState());
			user.getContext().broadcaster.sendToAll(
					ProfileHandler.buildUpdateMessage(handler, user.getName(), nickname, user.getAccountState()), true);
			ProfileHandler.sendUpdateResult(handler, user, user.getName(), nickname, 0, true);
		} else {
			ProfileHandler.sendUpdateResult(handler, user, user.getName(), nickname, count, false);
		}
	}
}
