/*
 * Answers a traffic statistics request with a "Traffic" message that echoes the st and et times.
 * If the request has a top-level tp child, one group-wide series is fetched for that period type.
 * Otherwise each child entry carrying tp and rid adds an "r" record holding that room's series.
 * Both paths fill a query object, pick the server link method by period type, and turn each
 * returned item into a "trf" child with its timestamp t and count c.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

public class ChatTrafficHandler extends AbstractRequestHandler {

	private static final Logger logger = Logger.getLogger(ChatTrafficHandler.class);

	public final void handle(final ProtocolSession session, final Object action) {
		final Message2 jm = (Message2) action;
		Session2 user;
		if ((user = super.findUser(session, action)) == null) return;
		if (!user.isLoggedIn()) {
			ClientModes.onDisconnect(session);
			return;
		}
		final ChatGroup se = user.getContext();
		final String name = user.getName();
		if (!user.getProfile().getPermissions().isChatTrafficAllowed()) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(ChatTrafficHandler.logger), "get chat traffic, no permission - "
							+ name, 0));
			return;
		}
		// st and et must be present and numeric; a missing child or non-numeric text throws out of
		// handle before any reply is sent.
		final long st = Long.parseLong(jm.getChild("st").getValue());
		final long et = Long.parseLong(jm.getChild("et").getValue());
		Message2 event = new Message2("Traffic");
		event.addParam("st", String.valueOf(st));
		event.addParam("et", String.valueOf(et));
		if (jm.getChild("tp") == null) {
			final List records = jm.getChildren();
			final Iterator it = records.iterator();
			while (it.hasNext()) {
				final Message2 record = new Message2("r");
				final Message2 req = (Message2) it.next();
				// st and et are children of the request too: only the per-room entries carry tp
				if (req.getChild("tp") == null) continue;
				// Example: an entry with tp 1 and rid 42 adds an "r" child with rid 42 that holds
				// the weekly series for that room.
				final int tp = Integer.parseInt(req.getChild("tp").getValue());
				final long rid = Long.parseLong(req.getChild("rid").getValue());
				record.addParam("rid", String.valueOf(rid));
				final Message2 trafficRecord = ChatTrafficHandler.collectRoomTraffic(se, rid, tp, st, et, record);
				event.addChild(trafficRecord);
			}
		} else {
			final int tp = Integer.parseInt(jm.getChild("tp").getValue());
			event = ChatTrafficHandler.collectGroupTraffic(se, tp, st, et, event);
		}
		user.getMessageListener().send(event);
	}

	/**
	 * Period types 0 to 3 map to daily, weekly, monthly and yearly; any other value keeps the list
	 * empty, so the event gets no trf children.
	 */
	private static Message2 collectGroupTraffic(final ChatGroup se, final int type, final long st, final long et,
			final Message2 event) {
		List traffic = new ArrayList();
		GroupTrafficKind query = new GroupTrafficKind();
		query.setStartTime(st);
		query.setEndTime(et);
		if (type == 0) {
			traffic = se.getServerLink().getGroupTrafficDaily(query);
		} else if (type == 1) {
			traffic = se.getServerLink().getGroupTrafficWeekly(query);
		} else if (type == 2) {
			traffic = se.getServerLink().getGroupTrafficMonthly(query);
		} else if (type == 3) {
			traffic = se.getServerLink().getGroupTrafficYearly(query);
		}
		// When the license edition count is above 1, each entry also carries sid, taken from the
		// TextValue's value.
		return (JChatServerConfig.getLicense().getEdition().getCount() > 1) ? ChatTrafficHandler.appendTrafficWithSid(
				traffic, event) : ChatTrafficHandler.appendTraffic(traffic, event);
	}

	/**
	 * Appends to the message passed in and returns that same message, not a copy.
	 */
	private static Message2 appendTrafficWithSid(final List traffic, final Message2 record) {
		final Iterator it = traffic.iterator();
		while (it.hasNext()) {
			final Message2 r = new Message2("trf");
			final TextValue t = (TextValue) it.next();
			r.addParam("sid", t.getValue());
			r.addParam("t", String.valueOf(t.getTimestamp()));
			r.addParam("c", String.valueOf(t.getCount()));
			record.addChild(r);
		}
		return record;
	}

	private static Message2 appendTraffic(final List traffic, final Message2 record) {
		final Iterator it = traffic.iterator();
		while (it.hasNext()) {
			final Message2 r = new Message2("trf");
			final TextValue t = (TextValue) it.next();
			r.addParam("t", String.valueOf(t.getTimestamp()));
			r.addParam("c", String.valueOf(t.getCount()));
			record.addChild(r);
		}
		return record;
	}

	/**
	 * Room series items are read as DefaultHandler objects, not as the TextValue items of the
	 * group series, and never carry a sid.
	 */
	private static Message2 collectRoomTraffic(final ChatGroup se, final long rid, final int type, final long st,
			final long et, final Message2 event) {
		List traffic = new ArrayList();
		RoomTrafficQuery query = new RoomTrafficQuery();
		query.setRoomId(rid);
		query.setStartTime(st);
		query.setEndTime(et);
		if (type == 0) {
			traffic = se.getServerLink().getRoomTrafficDaily(query);
		} else if (type == 1) {
			traffic = se.getServerLink().getRoomTrafficWeekly(query);
		} else if (type == 2) {
			traffic = se.getServerLink().getRoomTrafficMonthly(query);
		} else if (type == 3) {
			traffic = se.getServerLink().getRoomTrafficYearly(query);
		}
		final Iterator it = traffic.iterator();
		while (it.hasNext()) {
			final Message2 r = new Message2("trf");
			final DefaultHandler t = (DefaultHandler) it.next();
			r.addParam("t", String.valueOf(t.getTimestamp()));
			r.addParam("c", String.valueOf(t.getCount()));
			event.addChild(r);
		}
		return event;
	}
}
