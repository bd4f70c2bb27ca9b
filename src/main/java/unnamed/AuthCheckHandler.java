/*
 * Gates the admin path of a room-creation login. validateCreateRoom sets count 12 only for a
 * non-blank account with a non-empty password that the group lists as admin, and 3 otherwise.
 * process acts only on 12, so any other count returns without calling the client.
 */
package unnamed;

public class AuthCheckHandler extends ChatSessionBase {

	@Override
	protected ConfigState validateCreateRoom(final String account, final String password, final ChatGroup group,
			final ChatRoom2 reservation) {
		final ConfigState check = new ConfigState();
		check.setCount(3);
		check.setEnabled(password.length() == 0);
		if (account.trim().length() == 0) {
			check.setCount(3);
		} else if (check.isEnabled()) {
			check.setCount(3);
		} else if (!group.isAdmin(account)) {
			check.setCount(3);
		} else {
			check.setCount(12);
		}
		return check;
	}

	public void process(ConfigState check, final String account, final String password, final boolean creator,
			final ChatGroup group, final ChatRoom2 reservation, final Session2 provider,
			final ResponseHandler client) {
		if (check == null) {
			check = this.validateCreateRoom(account, password, group, reservation);
		}
		if (check.getCount() == 12) {
			final AccountCredentials admin = group.findAdmin(account);
			// A password match answers 5, and a mismatch with group mode 0 answers 1; any other
			// mismatch goes on to the server link with false, which then owns the reply.
			boolean login = admin.matches(password);
			if (login) {
				check.setCount(5);
				client.onResult(check, null);
				return;
			} else if (group.getMode() == 0) {
				check.setCount(1);
				client.onResult(check, null);
				return;
			}
			group.getServerLink().dispatchMessage(check, account, password, creator, group, reservation, provider,
					false, client);
		}
	}
}
