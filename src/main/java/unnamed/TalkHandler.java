/*
 * Handles a chat line from a logged-in user. It checks mute and talk rights, classifies the line
 * as upload link, sound, emotion, handwriting or text, and resolves a private recipient. It then
 * stores the sender's style on the account state, filters and re-encodes text, and prepares it for
 * the target. Finally it delivers the line privately or to the room, and logs plain text. The
 * request object is changed along the way, and clones are taken at two points, so the order of the
 * addParam calls decides what each copy carries.
 */
package unnamed;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

import com.alsara.core.util.TaskExecutor;
import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;

public class TalkHandler extends AbstractRequestHandler {
	private static Logger logger = Logger.getLogger(TalkHandler.class);
	/**
	 * A single shared instance; the private constructor prevents any other.
	 */
	private final static TalkHandler INSTANCE = new TalkHandler();

	public static TalkHandler getInstance() {
		return INSTANCE;
	}

	private TalkHandler() {

	}

	public final void handle(final ProtocolSession session, final Object message) {

		Message2 request = (Message2) message;
		Session2 user = findUser(session, message);
		if (user == null)
			return;

		if (!user.isLoggedIn()) {
			ClientModes.onDisconnect(session);
			return;
		}
		ChatGroup group = user.getContext();
		// A user with a blank name or nickname is dropped without a reply.
		if (user.getName().trim().length() == 0 || user.getNickname().trim().length() == 0)
			return;
		// A multi-talk user gets a "Mute" reply with r=0, and nothing is delivered.
		if (user.isMultiTalk()) {
			sendMute(user);
			return;
		}
		if (!canTalk(user, group)) {
			sendCannotTalk(user);
			return;
		}
		long sent = System.currentTimeMillis();
		ChatRoom2 room = user.getAccessPolicy();

		boolean isPersonalMessage = false;
		boolean isUploadLink = false;
		boolean isEmotion = false;
		boolean isSound = false;
		boolean isHandWrite = false;
		String sender = user.getName();
		String senderNickname = user.getNickname();
		String recipient = "";
		String recipientNickname = "";
		String password = "";
		int remindMode = 0;
		int fontMode = 0;
		int fontSize = 0;
		int messageHeight = 0;
		boolean broadCast = true;
		int statusCode = 0;
		Session2 recipientUser = null;
		MediaItem recipientInvite = null;
		String message2 = "";

		// The kinds are tested in this order and the first parameter present wins. For example, a
		// request with both "up" and "soundId" counts as an upload link. Handwriting that the
		// group policy forbids ends the request without a reply.
		if (request.getParam("up") != null)
			isUploadLink = true;
		else if (request.getParam("soundId") != null)
			isSound = true;
		else if (request.getParam("emotionNum") != null)
			isEmotion = true;
		else if (request.getParam("hw") != null)
			if (!group.getDefaultPolicy().getPolicy().canHandwrite())
				return;
			else
				isHandWrite = true;

		// Only the value "1" marks a private message.
		if (request.getParam("p") != null)
			isPersonalMessage = request.getParam("p").getValue().equals("1");
		// A room line needs the user's room, but a private line may go on without one.
		if (room == null && !isPersonalMessage) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger), "logout room is null, can't talk", 0));
			return;
		}

		message2 = request.getParam("msg").getValue().trim();
		// With the protocol enabled, the incoming text is turned into working form: by the user's
		// encodeMessage for private lines, or by the room's decrypt for room lines. It is prepared
		// again for the target before delivery.
		if (group.getProtocol().isEnabled() && message2.length() > 0) {
			if (isPersonalMessage)
				message2 = user.encodeMessage(message2);
			else
				message2 = room.decrypt(message2);
		}

		if (request.getParam("dest_uid") != null)
			recipient = request.getParam("dest_uid").getValue().trim();
		// The password is removed from the request so that no forwarded or logged copy carries it.
		if (request.getParam("pass") != null) {
			password = request.getParam("pass").getValue();
			request.removeParam("pass");
		}
		// "waiting" from a global or room admin who also sends both owner fields makes the line
		// appear from that owner. Otherwise the real sender's name and nickname are added as the
		// owner fields.
		if (password.equals("waiting") && room != null && (user.isAdmin() || room.isAdmin(user))
				&& request.getParam("owner_uid") != null && request.getParam("owner_nick") != null) {
			sender = request.getParam("owner_uid").getValue();
			senderNickname = request.getParam("owner_nick").getValue();
		} else {
			request.addParam("owner_uid", sender);
			request.addParam("owner_nick", user.getNickname());
		}

		// A live member is looked up first, then an invite. An unknown recipient ends the request;
		// only a private line gets a "DestOffline" reply, and a room line is dropped without
		// notice.
		if (recipient.length() > 0)
			if ((recipientUser = group.findMemberByName(recipient)) != null
					|| (recipientInvite = group.findInvite(recipient)) != null) {
				// When the client already sent "dest_nick", recipientNickname stays empty, so the
				// logs record an empty recipient nickname.
				if (request.getParam("dest_nick") == null) {
					recipientNickname = recipientUser != null ? recipientUser.getNickname() : recipientInvite
							.getDescription();
					request.addParam("dest_nick", recipientNickname);
				}
			} else {
				if (isPersonalMessage)
					sendDestOffline(user, recipient);
				return;
			}

		// The style fields b, u, i, color, fontSize and fontFace are stored on the account state
		// through the setters shown.
		if (request.getParam("b") != null) {
			boolean bold = request.getParam("b").getValue().equals("1");
			user.getAccountState().setBanned(bold);
		}
		if (request.getParam("u") != null) {
			boolean underline = request.getParam("u").getValue().equals("1");
			user.getAccountState().setApproved(underline);
		}
		if (request.getParam("i") != null) {
			boolean italic = request.getParam("i").getValue().equals("1");
			user.getAccountState().setIdle(italic);
		}
		if (request.getParam("color") != null) {
			String color = request.getParam("color").getValue();
			user.getAccountState().setChannel(color);
		}
		if (request.getParam("fontSize") != null) {
			try {
				fontSize = Integer.parseInt(request.getParam("fontSize").getValue());
			} catch (Exception e) {
				// A "fontSize" that is not a number is stored as 12.
				fontSize = 12;
			}
			user.getAccountState().setFileSize(fontSize);
		}
		if (request.getParam("fontFace") != null) {
			String fontFace = request.getParam("fontFace").getValue();
			user.getAccountState().setFileFlags(fontFace);
		}
		user.getAccountState().setCounter(2);

		// Role markers are added to the request: "g" for an empty token, "a" for a global admin,
		// "s" when isSent holds, and "m" for a room admin.
		if (user.isTokenEmpty()) {
			request.addParam("g", "1");
		}
		if (user.isAdmin()) {
			request.addParam("a", "1");
		}
		if (user.isSent()) {
			request.addParam("s", "1");
		}
		if (room != null)
			if (room.isAdmin(user))
				request.addParam("m", "1");

		String rawmsg = message2;
		// Only plain text is decoded, filtered and encoded again; rawmsg keeps the decoded but
		// unfiltered text for the logs. Example: "a+b%21" decodes to "a b!". If the filter leaves
		// it unchanged, it comes back as "a%20b%21".
		if (!isUploadLink && !isEmotion && !isSound && !isHandWrite) {
			rawmsg = urlDecode(message2, "UTF-8");
			message2 = group.applyTextFilter(rawmsg);
			message2 = urlEncode(message2, "UTF-8");
		}
		// A decode failure gives an empty string, so a line that is undecodable or filtered to
		// nothing ends here without a reply.
		if (message2.length() == 0)
			return;

		if (isUploadLink) {
			String eventBusBaseUrl = group.getEventBus().getBaseUrl();
			if (message2.startsWith("http://")) {
				if (eventBusBaseUrl.length() <= 0 || !message2.startsWith(eventBusBaseUrl)) {
					TaskExecutor.getInstance().execute(
							new DelayLoggerTask(
									new LogSource(logger),
									"Please update your client version greater than the version 6.9 to using the image transfer function",
									2));
					return;
				}
			}
		}

		// keep the filtered, still unencrypted text for the file handler
		String filteredMsg = message2;
		// A private line is prepared for the found member, or else for the invite; room text is
		// encrypted by the room.
		if (group.getProtocol().isEnabled())
			if (isPersonalMessage) {
				if (recipientUser != null)
					message2 = recipientUser.decodeMessage(message2);
				else
					message2 = recipientInvite.decrypt(message2);
			} else
				message2 = room.encrypt(message2);
		request.addParam("msg", message2);

		// The delivered copy is stamped with the time taken before processing began.
		Message2 repl = request.clone();
		repl.addParam("t", String.valueOf(sent));

		// A private line with a recipient goes through dispatchMessage. A private line with no
		// "dest_uid" but with a room falls through to the room broadcast.
		if (recipient.length() > 0 && isPersonalMessage)
			group.dispatchMessage(repl, recipientUser, recipientInvite);
		else if (room != null) {
			// Speakers, room admins and global admins broadcast, and so does an admin posting for
			// an owner. This flag also decides below whether the line is logged.
			broadCast = room.isSpeaker(user) || room.isAdmin(user) || user.isAdmin();
			if ((user.isAdmin() || room.isAdmin(user)) && password.equals("waiting")
					&& request.getParam("owner_uid") != null)
				broadCast = true;
			room.broadcastToRoom(repl, null, broadCast, isUploadLink, isEmotion, isSound, isHandWrite);
		}

		// Logging needs a room, so a private line sent without one is neither logged nor written
		// to the file handler.
		if (room != null) {
			String msg = rawmsg;
			String fromClientName = user.getClientName();
			String toClientName = "";
			if (recipientUser != null)
				toClientName = recipientUser.getClientName();
			else if (recipientInvite != null)
				toClientName = recipientInvite.getLabel();
			if (request.getParam("smi") != null) {
				String smiText = request.getParam("smi").getValue();
				// Example: "hi" with "smi" set to "x" is logged as "hi {x}".
				msg = msg + " {" + smiText + "}";
			}

			// Only plain text is logged. It is logged when the key store is off, the room passes
			// all messages, or the line was broadcast.
			if (!isUploadLink && !isEmotion && !isSound && !isHandWrite
					&& (!group.getKeyStore().isEnabled() || room.isPassAllMessage() || broadCast)) {
				if (isPersonalMessage)
					room.logSystemEvent(sender, senderNickname, fromClientName, recipient, recipientNickname,
							toClientName, msg);
				else
					room.logRoomEvent(1, sender, senderNickname, fromClientName, recipient,
							recipientNickname, toClientName, msg);

				// This clone is taken after the role markers and owner fields were added, so the
				// file copy carries them along with the group name in "gpn".
				Message2 msgFormated = (Message2) request.clone();
				msgFormated.addParam("t", String.valueOf(sent));
				msgFormated.addParam("msg", filteredMsg);
				msgFormated.addParam("gpn", group.getGroupName());
				ChannelListener out = room.getFileHandler();
				// Private lines flush the file handler before the copy is sent.
				if (isPersonalMessage)
					out.flush();
				out.send(msgFormated, null);
			}
		}
	}

	private static void sendMute(Session2 user) {
		Message2 mute = new Message2("Mute");
		mute.addParam("un", user.getName());
		mute.addParam("unk", user.getNickname());
		mute.addParam("op", user.getNickname());
		mute.addParam("r", String.valueOf(0));
		user.getMessageListener().write2(mute);
	}

	// checks the room's talk restriction by the user's role
	private static boolean canTalk(Session2 user, ChatGroup group) {
		// The line is allowed when participation control is off, the user has no room, or the room
		// has no talk restriction.
		boolean allowed = true;
		ChatRoom2 room;
		if (group.getParticipationControl().isEnabled() && (room = user.getAccessPolicy()) != null
				&& room.getTalkRestriction().isEnabled()) {
			// The first matching role picks the index: 0 for a global admin, 1 for a room admin, 2
			// for a speaker, 4 for an empty token, and 3 for everyone else.
			if (user.isAdmin())
				allowed = room.getTalkRestriction().isAllowed(0);
			else if (room.isAdmin(user))
				allowed = room.getTalkRestriction().isAllowed(1);
			else if (room.isSpeaker(user))
				allowed = room.getTalkRestriction().isAllowed(2);
			else if (user.isTokenEmpty())
				allowed = room.getTalkRestriction().isAllowed(4);
			else
				allowed = room.getTalkRestriction().isAllowed(3);
		}
		return allowed;
	}

	private static void sendCannotTalk(Session2 user) {
		Message2 reject = new Message2("CNTTLK");
		reject.addParam("un", user.getName());
		reject.addParam("unk", user.getNickname());
		user.getMessageListener().write2(reject);
	}

	private static void sendDestOffline(Session2 user, String recipient) {
		Message2 offline = new Message2("DestOffline");
		offline.addParam("dest_uid", recipient);
		user.getMessageListener().write2(offline);
	}

	private static String urlDecode(String message, String charSet) {
		String result;
		try {
			result = URLDecoder.decode(message, charSet);
		} catch (Exception e) {
			// An empty result later ends the talk request without a reply.
			result = "";
		}
		return result;
	}

	private static String urlEncode(String message, String charSet) {
		String result;
		try {
			result = URLEncoder.encode(message, charSet);
			// URLEncoder writes a space as "+". A literal plus is already "%2B", so this replace
			// only turns spaces into "%20".
			result = result.replaceAll("\\+", "%20");
		} catch (Exception e) {
			result = "";
		}
		return result;
	}
}
