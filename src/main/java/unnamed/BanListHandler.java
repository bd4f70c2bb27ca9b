/*
 * Answers a client's request for its group's ban list with one page of records, optionally sorted.
 * The handler resolves the session's user and drops requests from users who are not logged in or
 * lack ban-list permission. It then reads paging and sort options, writes an "RBanL" reply with
 * page metadata and one "b" child per record, and logs the request in the group.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

public class BanListHandler extends LikePatternBuilder {

	private static final Logger logger4 = Logger.getLogger(BanListHandler.class);

	public final void handle(ProtocolSession session,
			Object message) {

		final Message2 messageObject = (Message2) message;

		final Session2 user;
		// Unknown sessions are ignored silently, while logged-out users are disconnected.
		if ((user = findUser(session, message)) == null) {
			return;
		}
		if (!user.isLoggedIn()) {
			ClientModes.onDisconnect(session);
			return;
		}

		PermissionFlags permissions = user.getProfile().getSettings();
		if (!permissions.hasBanListPermission()) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger4),
							"RequestBanList, no permission - "
									+ user.getName(), 0));
			return;
		}

		final ChatGroup group = user.getContext();

		// "sort" and "asd" are on only when exactly "1". "rpp" defaults to 15 items per page and
		// "pn" to page 0, and Integer.parseInt throws on non-numeric values.
		boolean isSort = false;
		if (messageObject.getParam("sort") != null) {
			isSort = messageObject.getParam("sort").getValue().equals("1");
		}

		boolean isAscending = false;
		if (messageObject.getParam("asd") != null) {
			isAscending = messageObject.getParam("asd").getValue()
					.equals("1");
		}

		int pageSize = 15;
		if (messageObject.getParam("rpp") != null) {
			pageSize = Integer
					.parseInt(messageObject.getParam("rpp").getValue());
		}

		int pageIndex = 0;
		if (messageObject.getParam("pn") != null) {
			pageIndex = Integer.parseInt(messageObject.getParam("pn")
					.getValue());
		}

		BanRecord[] banList = group.getClientLink().getBanRecords();
		Pager pager = new Pager(this, banList.length, pageSize,
				pageIndex);

		// Records are sorted by BanRecord's natural order, reversed unless "asd" is "1". The
		// sorted copy replaces banList before the page slice is taken, so the page comes from the
		// sorted order.
		if (isSort && (pager.getItemCount() > 0)) {
			ArrayList list = new ArrayList();
			for (int j = 0; j < pager.getItemCount(); ++j) {
				list.add(banList[j]);
			}
			Collections.sort(list);

			if (!isAscending) {
				Collections.reverse(list);
			}

			banList = (BanRecord[]) list.toArray(new BanRecord[] {});
		}

		Message2 bannedMessage = new Message2("RBanL");
		bannedMessage.addParam("rpp", String.valueOf(pager
				.getPageSize()));
		bannedMessage.addParam("pn", String.valueOf(pager
				.getPageIndex()));
		bannedMessage.addParam("tpn", String.valueOf(pager
				.getPageCount()));
		bannedMessage.addParam("trn", String.valueOf(pager
				.getItemCount()));

		// Only records between the pager's start and end index are serialized.
		for (int i = pager.getStartIndex(); i < pager.getEndIndex(); ++i) {
			Message2 childMessage = banList[i].toMessage("b");
			bannedMessage.addChild(childMessage);
		}
		user.getMessageListener().write2(bannedMessage);

		group.log(user.getName() + "[ip: " + user.getClientName()
				+ "] request ban list");
	}

}
