/*
 * Answers a client's INIT request by admitting or rejecting the new connection and, once admitted,
 * registering its session and sending the group's client settings. The single shared instance
 * first requires the session to be pending in ConnectionLimiter. Then it runs a chain of checks
 * covering group, ban list, capacity, client version, site key, domain and licensed chat modes,
 * where each later check runs only while forbid is still null. A set forbid is sent and the
 * connection closed. Otherwise a Session2 is built, registered globally and in the group, and
 * answered with an "Init" message of flags, limits, auth key, filter words, room list and module
 * settings.
 */
package unnamed;

import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * クライアント接続の INIT コマンドを処理する
 */
public class InitCommandHandler
		implements ActionHandler {

	private final Logger log = Logger.getLogger(InitCommandHandler.class);

	/**
	 * singleton
	 */
	private static final InitCommandHandler instance = new InitCommandHandler();

	/**
	 * Guards the lookup and creation of rooms in getOrCreateRoom.
	 */
	private static final Object roomLock = new Object();

	public static InitCommandHandler getInstance() {
		return instance;
	}

	/**
	 * 隠しコンストラクタ
	 */
	private InitCommandHandler() {
	}

	public final void handle(final ProtocolSession session, final Object o) {
		final Message2 message = (Message2) o;
		// Removing the session consumes its pending entry, so the session is accepted here only if
		// it is pending at this moment; otherwise it is logged and closed with no reply.
		if (ConnectionLimiter.sessions.remove(session) == null) {
			com.alsara.core.util.TaskExecutor.getInstance()
					.execute(new com.alsara.core.util.DelayLoggerTask(new com.alsara.core.util.LogSource(this.log), new StringBuilder(
							"Error connection INIT command -- ").append(session.getSession()).toString(), 0));
			session.close(0);
			return;
		}

		Message2 forbid = null;
		String ip = "";

		if (session.isConnected()) {
			InetAddress addr;
			// Any failure while reading the remote address falls back to an empty ip.
			try {
				addr = session.getRemoteInetAddress();
				ip = addr.getHostAddress();
			} catch (Exception ex) {
				ip = "";
			}
		}
		// With no IP the handler closes the session without sending anything.
		if (ip.length() == 0) {
			session.close(0);
			return;
		}
		ChatGroup ctx = null;
		String roomnumber = "";
		String initRoom = "";
		String version = "";
		String sid = "";

		// mode stays 0 when no chatmode param is sent.
		int mode = 0;
		boolean p2p = false;

		// A non-numeric chatmode closes the session before any reply is sent.
		if (message.getParam("chatmode") != null) {
			try {
				mode = Integer.parseInt(message.getParam("chatmode").getValue());
			} catch (NumberFormatException ex) {
				session.close(0);
				return;
			}
		}
		if (message.getParam("sid") != null) {
			sid = message.getParam("sid").getValue().trim();
		}

		// A missing "g" rejects with modeTwo; editions other than 2 and 3 ignore its value and use
		// the "default" group, so g=sales joins "default" on edition 1 but "sales" on edition 2.
		if (message.getParam("g") == null) {
			forbid = ClientModes.modeTwo;
			com.alsara.core.util.TaskExecutor.getInstance()
					.execute(new com.alsara.core.util.DelayLoggerTask(new com.alsara.core.util.LogSource(this.log), "Reject the connection -- no init group parameter",
							0));
		} else {
			String groupName;
			if (com.alsara.jchat.JChatServerConfig.getLicense().getLicenseInfo().getEdition() != 2
					&& com.alsara.jchat.JChatServerConfig.getLicense().getLicenseInfo().getEdition() != 3) {
				groupName = "default";
			} else {
				groupName = message.getParam("g").getValue();
			}
			if (!ChatGroup.exists(groupName)) {
				forbid = ClientModes.modeTwo;
				com.alsara.core.util.TaskExecutor.getInstance().execute(new com.alsara.core.util.DelayLoggerTask(new com.alsara.core.util.LogSource(
						this.log), new StringBuilder("Reject the connection -- group name isn't exist -- ").append(groupName).toString(), 0));
			} else {
				ctx = ChatGroup.getGroup(groupName);
				// Ban check, skipped in modeUrl: the client gets modeThree when the group's client
				// link list contains a NumericRange built from its sid alone or from its ip alone.
				if ((mode != com.alsara.jchat.JChatServerConfig.modeUrl)
						&& ((ctx.getClientLink().contains(new NumericRange(null, null, sid))) || (ctx.getClientLink().contains(new NumericRange(null, ip, null))))) {
					forbid = ClientModes.modeThree;
					ctx.log(new StringBuilder("Reject the connection -- this ip or session is baned -- ").append(ip).append(" -- ").append(sid).toString());
				} else if ((ctx.getMaxHistory() > 0) && (ctx.countMembers() >= ctx.getMaxHistory())) {
					forbid = ClientModes.modeFour;
					ctx.log(new StringBuilder("Reject the connection -- reach the max connections for this group -- ").append(ctx.getMaxHistory()).toString());
				} else if ((ctx.getDefaultMode() > 0) && (ctx.hasMember(ip))) {
					forbid = ClientModes.modeFour;
					ctx.log(new StringBuilder("Reject the connection -- reach the max connections from one IP -- ").append(ctx.getDefaultMode()).append(" -- ")
							.append(ip).toString());
				}
			}
		}
		// From here on ctx is non-null whenever forbid is null, because every branch that leaves
		// ctx null also sets forbid.
		if (forbid == null) {
			// A full room gets typedModeFour on edition 5 and modeFour on every other edition; a
			// "d" child in the request becomes the reply itself, and the connection is then
			// closed.
			if (ConnectionLimiter.isRoomFull(ctx)) {
				if (ctx.getDefaultPolicy().getLicenseInfo().getEdition() == 5)
					forbid = ClientModes.typedModeFour;
				else {
					forbid = ClientModes.modeFour;
				}
			} else if (message.getChild("d") != null) {
				forbid = message.getChild("d");
			}
		}
		if (forbid == null) {
			if (message.getParam("v") == null) {
				forbid = ClientModes.modeSix;
			} else {
				version = message.getParam("v").getValue();
				// An unlisted version still passes when the group is auto-start and the version is
				// in the pending list; on a group that is not auto-start an unlisted version
				// always gets modeSix.
				if ((!com.alsara.jchat.JChatServerConfig.versions.contains(version))
						&& (((!ctx.isAutoStart()) || (!com.alsara.jchat.JChatServerConfig.pendingList.contains(version))))) {
					forbid = ClientModes.modeSix;
					// No log line is written when logMode is 3.
					if (com.alsara.jchat.JChatServerConfig.logMode != 3) {
						com.alsara.core.util.TaskExecutor.getInstance().execute(
								new com.alsara.core.util.DelayLoggerTask(new com.alsara.core.util.LogSource(this.log), new StringBuilder("error client version -- ")
										.append(version).toString(), 0));
					}
				}
			}
		}
		// The site key is checked only when sent: a "k" param must equal the group description
		// exactly, while a missing "k" passes.
		if ((forbid == null) && (message.getParam("k") != null)) {
			String sk = message.getParam("k").getValue();
			if (!sk.equals(ctx.getDescription())) {
				forbid = ClientModes.modeSeven;
				com.alsara.core.util.TaskExecutor.getInstance().execute(
						new com.alsara.core.util.DelayLoggerTask(new com.alsara.core.util.LogSource(this.log), new StringBuilder("error sitekey -- ")
								.append(sk).toString(), 3));
			}
		}

		// Outside modeUrl an inactive group needs a "d" param; without it the reply is modeSix,
		// and a domain the command set refuses gives modeTen.
		if ((forbid == null) && (mode != com.alsara.jchat.JChatServerConfig.modeUrl) && (!ctx.isActive())) {
			if (message.getParam("d") == null) {
				forbid = ClientModes.modeSix;
				if (com.alsara.jchat.JChatServerConfig.logMode != 3) {
					com.alsara.core.util.TaskExecutor.getInstance().execute(
							new com.alsara.core.util.DelayLoggerTask(new com.alsara.core.util.LogSource(this.log), "no domain attribute, error client version!", 0));
				}
			} else {
				String domain = message.getParam("d").getValue();
				if (!ctx.getCommandSet().isAllowed(domain)) {
					forbid = ClientModes.modeTen;
				}
			}
		}
		if (forbid == null) {
			// modeOdbc needs the room handler enabled and modeDefault the contact book; when it is
			// off, the license picks the reject code (modeFourteen over modeTwelve, modeNineteen
			// over modeEighteen when allowed).
			if ((mode == com.alsara.jchat.JChatServerConfig.modeOdbc) && (!ctx.getRoomHandler().isEnabled())) {
				if (ctx.getDefaultPolicy().getLicenseInfo().allowsRoomHandler()) {
					forbid = ClientModes.modeFourteen;
				} else {
					forbid = ClientModes.modeTwelve;
				}
			} else if ((mode == com.alsara.jchat.JChatServerConfig.modeDefault) && (!ctx.getContactBook().isEnabled())) {
				if (ctx.getDefaultPolicy().getLicenseInfo().allowsContactBook())
					forbid = ClientModes.modeNineteen;
				else {
					forbid = ClientModes.modeEighteen;
				}
			}
		}
		// The "z" attribute is set whether or not the connection is rejected just below.
		if ((message.getParam("zip") != null) && (message.getParam("zip").getValue().equals("1"))) {
			session.getSession().setAttribute("z", "z");
		}
		// Every rejection sends exactly one message and then closes the connection.
		if (forbid != null) {
			session.send(forbid);
			session.close(0);
			return;
		}
		// ct is read once and reused for "ct", "st" and the uptime, so the three values agree.
		long ct = System.currentTimeMillis();
		if (message.getParam("listroom") != null) {
			roomnumber = message.getParam("listroom").getValue();
		}
		if (message.getParam("initroom") != null) {
			initRoom = message.getParam("initroom").getValue().trim();
			ChatRoom2 room;
			// When getOrCreateRoom returns a room, initRoom becomes that room's id; otherwise the
			// raw name is kept.
			if ((room = getOrCreateRoom(ctx, initRoom)) != null) {
				initRoom = room.getRoomId();
			}
		}
		if (message.getParam("url") != null) {
			message.getParam("url");
		}
		if (message.getParam("domain") != null) {
			session.setName(message.getParam("domain").getValue());
		}
		if (message.getParam("p2p") != null) {
			p2p = message.getParam("p2p").getValue().equalsIgnoreCase("1");
		}
		// A client without a sid gets a random UUID, whose 8-4-4-4-12 form has five dash-separated
		// parts and so passes the check below.
		if (sid.length() == 0) {
			sid = UUID.randomUUID().toString();
		}
		String remark = sid;
		// A group that is not auto-start needs five dash-separated parts in the sid for the auth key.
		if ((!ctx.isAutoStart()) && (remark.split("-").length < 5)) {
			session.close(0);
			return;
		}
		Object s = null;
		// HTTP sessions are keyed by the sid and other transports by the underlying session id;
		// the same key is used for the attachment, the global registry and the group.
		if ((session instanceof com.alsara.core.http.HttpSession)) {
			s = sid;
		} else {
			s = session.getSession().getId();
		}

		session.setAttachment(s);
		Session2 control = new Session2(s, sid, ctx);
		control.setDeviceName(com.alsara.jchat.JChatServerConfig.serverStatus.findRegion(ip));
		control.setClientName(ip);
		control.setMessageListener(session);
		control.setGroup(version);
		control.setChatMode(mode);
		control.setRemark(remark);
		control.setP2pEnabled(p2p);
		control.setExtraInfo(initRoom);
		Session2.registerSession(s, control);
		ctx.addSession(s, control);
		ctx.router.logEvent(control, 0);
		Message2 elm = new Message2("Init");
		elm.addParam("sid", sid);
		elm.addParam("ct", String.valueOf(ct));
		elm.addParam("ti", String.valueOf(ctx.getMaxUsers()));
		elm.addParam("uit", String.valueOf(com.alsara.jchat.JChatServerConfig.userIdleTimeout));
		elm.addParam("iod", ctx.getMode() == 0 ? "0" : "1");
		elm.addParam("eur", ctx.isVisible() ? "1" : "0");
		elm.addParam("mcm", ctx.getKeyStore().isEnabled() ? "1" : "0");
		elm.addParam("iam", ctx.getFileSystem().isEnabled() ? "1" : "0");
		// These params are left out entirely, not sent as "0", when the license does not allow the
		// user mapper.
		if (ctx.getDefaultPolicy().getLicenseInfo().allowsUserMapper()) {
			elm.addParam("ea", ctx.getUserMapper().isEaEnabled() ? "1" : "0");
			elm.addParam("ev", ctx.getUserMapper().isEvEnabled() ? "1" : "0");
			elm.addParam("nr", ctx.getUserMapper().isNrEnabled() ? "1" : "0");
			elm.addParam("anr", ctx.getUserMapper().isAnrEnabled() ? "1" : "0");
			elm.addParam("csoa", ctx.getUserMapper().isCsoaEnabled() ? "1" : "0");
			elm.addParam("mnr", ctx.getUserMapper().isMnrEnabled() ? "1" : "0");
			elm.addParam("csom", ctx.getUserMapper().isCsomEnabled() ? "1" : "0");
			elm.addParam("avm", "1");
			elm.addParam("uri", ctx.getSubject());
			elm.addParam("mw", String.valueOf(ctx.getUserMapper().getMw()));
			elm.addParam("ag", ctx.getUserMapper().isAgEnabled() ? "1" : "0");
			elm.addParam("bcad", ctx.getUserMapper().isBcadEnabled() ? "1" : "0");
			elm.addParam("slthdfr", ctx.getUserMapper().isSlthdfrEnabled() ? "1" : "0");
			elm.addParam("sltad", ctx.getUserMapper().isSltadEnabled() ? "1" : "0");
			elm.addParam("sltvd", ctx.getUserMapper().isSltvdEnabled() ? "1" : "0");
			elm.addParam("cptwd", String.valueOf(ctx.getUserMapper().getCaptureWidth()));
			elm.addParam("cptht", String.valueOf(ctx.getUserMapper().getCaptureHeight()));
			elm.addParam("ogbw", String.valueOf(ctx.getUserMapper().getOgbw()));
		}
		if (ctx.getProtocol().isEnabled()) {
			// initCodec must run before getCodecValue, whose value is sent as "iem" and logged
			// unless logMode is 3.
			control.initCodec();
			String uc = control.getCodecValue();
			elm.addParam("iem", uc);
			if (com.alsara.jchat.JChatServerConfig.logMode != 3) {
				com.alsara.core.util.TaskExecutor.getInstance().execute(
						new com.alsara.core.util.DelayLoggerTask(new com.alsara.core.util.LogSource(this.log), new StringBuilder("user pubkey: ")
								.append(uc).toString(), 3));
			}
		}

		// dwcp tells the client whether the group is auto-start; only groups that are not
		// auto-start get "ak" and "msqsid".
		elm.addParam("dwcp", ctx.isAutoStart() ? "1" : "0");
		if (!ctx.isAutoStart()) {
			// セッションIDの各部を並べ替え、現在時刻を挟んで暗号化したものを認証キーとする
			KeyCipher encoder = ctx.getConfigLoader().getStore();
			long currentTimeMillis = System.currentTimeMillis();
			// remark has at least five dash-separated parts (checked above). Example: sid
			// "aaaa-bb-cc-dd-eeee" at time 1000 gives the plaintext "bbeeeeaaaa1000ddcc".
			String[] parts = remark.split("-");
			StringBuffer buffer = new StringBuffer();
			buffer.append(parts[1]);
			buffer.append(parts[4]);
			buffer.append(parts[0]);
			buffer.append(currentTimeMillis);
			buffer.append(parts[3]);
			buffer.append(parts[2]);
			String token = encoder.encrypt(buffer.toString());
			ctx.getConfigLoader().getStore();
			// curTime is a random number from 0 to 999999, not a time; its encrypted form goes to
			// the client as msqsid and the plain value is kept on the session through setJoinTime.
			long curTime = Math.abs(new SecureRandom().nextLong() % 1000000L);
			String msqsid = ctx.getConfigLoader().getStore().encrypt(String.valueOf(curTime));
			elm.addParam("ak", token);
			elm.addParam("msqsid", msqsid);
			control.setJoinTime(curTime);
		}
		Message2 filterElm = new Message2("Filter");
		filterElm.addParam("replace", ctx.getTextFilter().getReplacement());
		// Empty words are skipped, so a filter with only empty words yields a Filter element with
		// just the replace param.
		for (Iterator<String> it = ctx.getTextFilter().wordIterator(); it.hasNext();) {
			String word;
			if ((word = it.next()).length() > 0) {
				Message2 wordElm = new Message2("word");
				wordElm.addParam("value", word);
				filterElm.addChild(wordElm);
			}
		}
		elm.addChild(filterElm);
		boolean hideRoomList = false;
		// Outside modeUrl the room store decides whether the list is hidden, a "hideroom" param
		// overrides it ("1" hides, any other value shows), and a hidden list with an init room is
		// shown again with roomnumber set to that room.
		if (control.getChatMode() != com.alsara.jchat.JChatServerConfig.modeUrl) {
			hideRoomList = !ctx.getRoomStore().isRoomListShown();
			if (message.getParam("hideroom") != null) {
				hideRoomList = message.getParam("hideroom").getValue().equals("1");
			}
			if ((hideRoomList) && (initRoom.length() > 0)) {
				roomnumber = initRoom;
				hideRoomList = false;
			}
		}
		long timeDiff = 0L;

		// timeDiff is the milliseconds since server start, sent as "ut".
		timeDiff = Math.abs(ct - com.alsara.jchat.JChatServerConfig.startTime);
		elm.addParam("ecn", ctx.getNotifier().isEnabled() ? "1" : "0");
		elm.addParam("mml", String.valueOf(ctx.getRoomStore().getMml()));
		elm.addParam("mpr", String.valueOf(ctx.getRoomStore().getMpr()));
		String eull = ctx.getEventBus().isAutoLogin() ? "1" : "0";
		String eulp = ctx.getEventBus().isKeepAlive() ? "1" : "0";
		elm.addParam("eull", eull);
		elm.addParam("eulp", eulp);
		if (ctx.getDefaultPolicy().getLicenseInfo().allowsEventBus()) {
			elm.addParam("uu", ctx.getEventBus().getWelcomeText());
			elm.addParam("du", ctx.getEventBus().getAnnouncement());
			elm.addParam("mus", String.valueOf(ctx.getEventBus().getMaxHistory()));
			elm.addParam("ih", String.valueOf(ctx.getEventBus().getMaxMessageLength()));
			elm.addParam("iw", String.valueOf(ctx.getEventBus().getMaxUsers()));
			elm.addParam("agu", ctx.getEventBus().isOptionEnabled() ? "1" : "0");
			elm.addParam("ali", ctx.getEventBus().isModerated() ? "1" : "0");
		}
		elm.addParam("ew", ctx.getSendQueue().isEnabled() ? "1" : "0");
		if (ctx.getDefaultPolicy().getLicenseInfo().allowsSendQueue()) {
			elm.addParam("wuri", ctx.getSubject());
			elm.addParam("wudp", ctx.getSendQueue().getWudp());
			elm.addParam("wump", ctx.getSendQueue().getWump());
			elm.addParam("wh", String.valueOf(ctx.getSendQueue().getHeight()));
			elm.addParam("ww", String.valueOf(ctx.getSendQueue().getWidth()));
		}
		elm.addParam("ebl", ctx.getQueue().isEnabled() ? "1" : "0");
		elm.addParam("tz", String.valueOf(ctx.getRoomConfig().getOffsetHours()));
		elm.addParam("st", String.valueOf(ct));
		elm.addParam("llurl", ctx.getLogoUrl());
		elm.addParam("lsrc", ctx.getIconUrl());
		elm.addParam("pmrt", String.valueOf(ctx.getMaxRetries()));
		if ((ctx.getDefaultPolicy().getLicenseInfo().allowsUserMapper()) || (ctx.getDefaultPolicy().getLicenseInfo().allowsSendQueue())) {
			elm.addParam("fms", String.valueOf(ctx.getSubject()));
		}
		// hideRoomList never becomes true in modeUrl, so those clients always get the room list.
		if ((!hideRoomList) || (control.getChatMode() == com.alsara.jchat.JChatServerConfig.modeUrl)) {
			elm.addChild(ctx.buildRoomList(control.getChatMode(), roomnumber, initRoom, session));
		}
		// modeUrl and modeOdbc clients also get the room handler's settings.
		if ((control.getChatMode() == com.alsara.jchat.JChatServerConfig.modeUrl)
				|| (control.getChatMode() == com.alsara.jchat.JChatServerConfig.modeOdbc)) {
			elm.addChild(ctx.getRoomHandler().toMessage());
		}
		elm.addParam("ehw", ctx.getAuthService().isEnabled() ? "1" : "0");
		elm.addParam("ut", String.valueOf(timeDiff));
		elm.addParam("lv", String.valueOf(ctx.getDefaultPolicy().getLicenseInfo().getEdition()));
		elm.addParam("ld", ctx.getDefaultPolicy().getLicenseInfo().getLicenseDetails());
		if (ctx.getDefaultPolicy().getLicenseInfo().isCheckRequired()) {
			// When the license needs checking, an "lck" token for ct is added once more than
			// dayMillis has passed since start, and the default policy must then be a
			// ServerVerifier or the cast throws.
			if ((timeDiff > com.alsara.jchat.JChatServerConfig.dayMillis) || (timeDiff < 0L)) {
				elm.addParam("lck", ((ServerVerifier) ctx.getDefaultPolicy()).encodeToken(ct));
			}
		}

		elm.addParam("uuid", com.alsara.jchat.JChatServerConfig.getServerSettings().getUuid());
		FileTransferConfig fc = ctx.getChatStats();
		Message2 ftElm = new Message2("ft");
		ftElm.addParam("e", fc.isEnabled() ? "1" : "0");
		ftElm.addParam("uu", fc.getUploadUrl());
		ftElm.addParam("du", fc.getDownloadUrl());
		ftElm.addParam("mfs", String.valueOf(fc.getMaxFileSize()));
		ftElm.addParam("p", fc.getPath());
		ftElm.addParam("ae", fc.getAllowedExtensions());
		elm.addChild(ftElm);
		TimeoutSettings pc = ctx.getPermissions();
		Message2 mtElm = new Message2("mt");
		mtElm.addParam("e", pc.isEnabled() ? "1" : "0");
		mtElm.addParam("amt", pc.isAmtEnabled() ? "1" : "0");
		mtElm.addParam("to", String.valueOf(pc.getTimeout()));
		elm.addChild(mtElm);
		elm.addParam("smus", String.valueOf(com.alsara.jchat.JChatServerConfig.getServerSettings().getSmus()));
		elm.addParam("egm", ctx.getBindings().isEnabled() ? "1" : "0");
		elm.addParam("els", ctx.getContactBook().isEnabled() ? "1" : "0");
		ClientState2 aflc = ctx.getRenderer();
		Message2 aflElm = new Message2("afl");
		aflElm.addParam("e", aflc.isActive() ? "1" : "0");
		aflElm.addParam("id", aflc.getLabel());
		aflElm.addParam("adw", aflc.getAdw());
		elm.addChild(aflElm);
		elm.addChild(com.alsara.jchat.JChatServerConfig.getHandler().toStatusEvent(com.alsara.jchat.JChatServerConfig.getServerSettings()));

		// The message listener was set to this same session, so the Init reply goes back over the
		// connection that sent INIT.
		control.getMessageListener().send(elm);
	}

	/**
	 * 指定名のルームを返す。エディション 6 では存在しなければ作成する。
	 */
	private static ChatRoom2 getOrCreateRoom(ChatGroup ctx, String roomName) {
		ChatRoom2 room = null;

		// An empty name or any edition other than 6 returns null, even for an existing room, and
		// the caller then keeps the raw initroom value.
		if (roomName.length() > 0) {
			if (ctx.getDefaultPolicy().getLicenseInfo().getEdition() == 6) {
				// Lookup and creation share roomLock, so two clients naming the same new room at
				// once create it only once.
				synchronized (roomLock) {
					if ((room = ctx.findRoomByName(roomName)) == null) {
						room = ChatRoomFactory.create(ctx);
						room.setName(roomName);
						room.setDesc(roomName);
						room.setMaxUsers(400);
						room.setOwner("admin");
						room.setWelcomeMessage("Add a free flash chat room to your website: http://www.vendor.example/free-room.html");
						room.setAudioEnabled(true);
						room.setVideoEnabled(true);
						room.setWhiteboardEnabled(true);
						room.getGameMode().setEnabled(true);
						// The room gets an id from fetchRoomNumber and joins the group only when
						// AddRoomHandler.initRoom succeeds.
						if (AddRoomHandler.initRoom(ctx, room)) {
							room.setRoomId(String.valueOf(AddRoomHandler.fetchRoomNumber(ctx, room)));
							ctx.addRoom(room.getRoomId(), room);
							// Room events are registered only while the room count is below
							// getMaxLoadRoom().
							if (ctx.countRooms() < ctx.getMaxLoadRoom()) {
								AddRoomHandler.registerRoomEvents(ctx, room);
							}
						}
					}
				}
			}
		}
		return room;
	}
}
