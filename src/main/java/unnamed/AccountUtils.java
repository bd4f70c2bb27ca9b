package unnamed;

/**
 * Base of BanHandler with the helpers that turn a ban request (B) into the ban record and the
 * identity it matches; CommandDispatcher uses them for bans relayed by peer servers.
 */
public abstract class AccountUtils extends AbstractRequestHandler {

	/**
	 * The ban the request describes: un, unk, uip, uuid, st, d (milliseconds), op, oip as in
	 * BanRecord.fromMessage, reason from rs; a missing start time is now.
	 */
	public static BanRecord parseAccount(final Message2 request) {
		final BanRecord record = BanRecord.fromMessage(request);
		if (record == null) {
			return null;
		}
		if (request.getParam("rs") != null) {
			record.setReason(request.getParam("rs").getValue());
		}
		if (record.getStartTime() <= 0) {
			record.setStartTime(System.currentTimeMillis());
		}
		return record;
	}

	/** The identity the ban matches: name, ip, session id (empty ones left null). */
	public static NumericRange toAccountInfo(final Object account) {
		final BanRecord record = (BanRecord) account;
		return new NumericRange(emptyToNull(record.getUsername()), emptyToNull(record.getUserIp()),
				emptyToNull(record.getSessionId()));
	}

	/** The record to store, with operator. */
	public static BanRecord createRecord(final Object account, final String operator) {
		final BanRecord record = (BanRecord) account;
		record.setOperator(operator == null ? "" : operator);
		record.setAttributes(toAccountInfo(record));
		return record;
	}

	public static void broadcastBan(final ChatGroup group, final String operator, final NumericRange target,
			final BanRecord rec) {
		BanHandler.broadcastBan(group, operator, target, rec);
	}

	static String emptyToNull(final String s) {
		return s == null || s.length() == 0 ? null : s;
	}
}
