/*
 * Handles a login request: it finds the session and its group, turns the connection away when the
 * group is disabled unless the request carries the matching key, and prepares the password.
 * Authentication is then handed to the group's router, with a LoginResponseHandler receiving the
 * outcome. sendLoginResult builds the "Login" reply. For codes 0 and 5 it adds admin details, user
 * info and list-upload limits. For every code it adds the group's feature flags and an "imc"
 * child, then sends the reply and marks the session active.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/**
 * login handler.
 *
 */
public class LoginHandler extends AbstractRequestHandler {
	private static Logger logger = Logger.getLogger(LoginHandler.class);

	static {
		// Login result names, indexed by result code.
		String[] resultMessages = new String[] { "LOGIN_SUCCESS",
				"LOGIN_PASSWD_ERROR", "LOGIN_NICK_EXIST", "LOGIN_ERROR",
				"LOGIN_ERROR_NOUSERID", "LOGIN_SUCCESS_ADMIN",
				"LOGIN_NOT_ALLOW_GUEST", "LOGIN_USER_BANED",
				"LOGIN_ERROR_NOT_VALID_USERID", "LOGIN_NEED_ROOM_PASSWORD",
				"LOGIN_ERROR_AUTH_URL_CONNECTION_TIMEOUT",
				"LOGIN_ERROR_AUTH_URL_RETURN_VALUE_FORMAT_ERROR", "LOGIN_ASYNC" };
	}

	public final void handle(ProtocolSession session, Object request) {
		Message2 mail = (Message2) request;
		// 获取用户会话
		Session2 userSession = findUser(session, request);
		if (userSession == null) {
			return;
		}
		// 获取对应群组
		ChatGroup chatGroup = userSession.getContext();
		if (chatGroup == null) {
			return;
		}
		// 群组开启状态
		if (!chatGroup.isEnabled()) {
			// In a disabled group a session gets in only if its remark equals the decrypted "ak"
			// value; otherwise the client is sent ClientModes.modeSix and the connection is closed
			// with 0.
			String ak = "";
			if (mail.getParam("ak") != null) {
				ak = chatGroup.getConfigLoader().getStore().decrypt(
						mail.getParam("ak").getValue());
			}
			if (!userSession.getRemark().equals(ak)) {
				// 群组禁用，挤掉用户
				session.write2(ClientModes.modeSix);
				session.close(0);
				return;
			}
		}
		// 用户ID
		String userId = mail.getParam("userid").getValue().trim();
		// 密码
		String password = mail.getParam("passwd").getValue();

		// userid and passwd above are read without null checks, unlike "ak" and "md5", so a
		// request lacking either fails there with a NullPointerException.
		boolean md5 = false;
		// The password is passed through the session's codec only when the group protocol is
		// enabled and the password is non-empty; the log line masks the value.
		if (chatGroup.getProtocol().isEnabled() && password.length() > 0) {
			password = userSession.encodeWithCodec(password);
			password = password.trim();
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger),
							"decode passwd : ****", 3));
		}
		// MD5
		if (mail.getParam("md5") != null) {
			// md5 becomes true only for "on", compared ignoring case; any other value or a missing
			// param leaves it false.
			String md5Param = mail.getParam("md5").getValue();
			if (md5Param.equalsIgnoreCase("on")) {
				md5 = true;
			}
		}
		// The room comes from the session's extra info and is null when that is empty.
		// authenticate gets the same userId, password, md5 flag and request that are given to
		// LoginResponseHandler, which handles the result.
		ChatRouter serverLink = chatGroup.getServerLink();
		// 查找目前在房间
		ChatRoom2 chatRoom = findRoom(chatGroup, userSession);
		// 登入验证
		serverLink.authenticate(null, userId, password, md5, chatGroup,
				chatRoom, userSession, true, new LoginResponseHandler(this,
						userSession, userId, password, md5, mail));
	}

	/**
	 * Example: code 3 produces a reply with only result, ecn, mml, mpr and ebl params and the
	 * "imc" child; codes 0 and 5 also get the admin, user-info and list-time sections.
	 */
	protected static void sendLoginResult(ChatGroup chatGroup,
			Session2 userSession, int resultCode) {
		// 创建登入信息
		Message2 responseMail = new Message2("Login");
		// Results 0 and 5 are successful logins.
		if (resultCode == 0 || resultCode == 5) {
			// From here responseMail is whatever node appendLoginAdminMail returns, so every later
			// param and child goes onto that node.
			if (userSession.isAdmin()) {
				responseMail = appendLoginAdminMail(chatGroup, responseMail);
			}
			// Append user settings from server side.
			if (!userSession.isTokenEmpty()) {
				responseMail.addChild(userSession.buildUserInfoXml());
			}

			// mlt, puurl and pufn are sent only when the max list time is non-zero and both the
			// public URL and list upload are enabled.
			if (chatGroup.getConfig().getMaxListTime() != 0
					&& chatGroup.getConfig().isPublicUrlEnabled()
					&& chatGroup.getConfig().isListUploadEnabled()) {
				responseMail.addParam("mlt", String.valueOf(chatGroup
						.getConfig().getMaxListTime()));
				responseMail.addParam("puurl", String.valueOf(chatGroup
						.getConfig().getPublicUrl()));
				responseMail.addParam("pufn", "public");
			}
			userSession.toXml(responseMail);
			chatGroup.router.logEvent(userSession, 1);
		}
		// Boolean group features travel as "1" or "0" strings.
		responseMail.addParam("result", String.valueOf(resultCode));
		String buf = chatGroup.getNotifier().isEnabled() ? "1" : "0";
		String bufMail = chatGroup.getQueue().isEnabled() ? "1" : "0";
		responseMail.addParam("ecn", buf);
		responseMail.addParam("mml",
				String.valueOf(chatGroup.getRoomStore().getMaxMessages()));
		responseMail.addParam("mpr",
				String.valueOf(chatGroup.getRoomStore().getMaxPerRoom()));
		responseMail.addParam("ebl", bufMail);
		ServerContext ms = chatGroup.getThrottle();
		Message2 subXml = new Message2("imc");
		subXml.addParam("en", ms.isEnabled() ? "1" : "0");
		subXml.addParam("em", ms.isMailEnabled() ? "1" : "0");
		subXml.addParam("im", ms.isImageEnabled() ? "1" : "0");
		subXml.addParam("msg", ms.getMessage());
		subXml.addParam("sb", ms.getSubject());
		subXml.addParam("ctt", ms.getContent());
		subXml.addParam("tp", ms.getType());
		subXml.addParam("url", ms.getUrl());
		responseMail.addChild(subXml);
		// Send login message to user.
		userSession.getMessageListener().send(responseMail);
		// Update status
		userSession.touchLastActive();
	}

	/**
	 * Returns null when the session has no extra info; otherwise it returns whatever the group's
	 * getRoom gives for that name.
	 */
	public static ChatRoom2 findRoom(ChatGroup chatGroup, Session2 userSession) {
		ChatRoom2 chatRoom = null;
		if (userSession.getExtraInfo().length() > 0) {
			chatRoom = chatGroup.getRoom(userSession.getExtraInfo());
		}
		return chatRoom;
	}

	/**
	 * Appends login information for an admin.
	 */
	private static Message2 appendLoginAdminMail(ChatGroup chatGroup,
			Message2 mail) {

		// Member counts are read before the params are added, so cn and ln are a snapshot taken at
		// reply time.
		int i = chatGroup.countMembers();
		int p = chatGroup.countOnlineMembers();
		mail.addParam("eec", chatGroup.getStatsCollector().isEnabled() ? "1"
				: "0");
		// The count of members.
		mail.addParam("cn", String.valueOf(i));
		// The count of online members.
		mail.addParam("ln", String.valueOf(p));
		mail.addParam("cto", String
				.valueOf(com.alsara.jchat.JChatServerConfig.userConnectionTimeout));
		mail.addParam("kat", String
				.valueOf(com.alsara.jchat.JChatServerConfig.userTimeout));
		mail.addParam("ito", String
				.valueOf(com.alsara.jchat.JChatServerConfig.userIdleTimeout));
		String app = chatGroup.isVisible() ? "1" : "0";
		String cfg = chatGroup.isGuestLoginEnabled() ? "1" : "0";
		String ftp = chatGroup.getConfig().isPublicUrlEnabled() ? "1" : "0";
		String mdig = chatGroup.getConfig().isUploadEnabled() ? "1" : "0";
		// rmm is always sent as "1".
		String mr = "1";

		mail.addParam("eur", app);
		mail.addParam("egl", cfg);
		mail.addParam("espumh", ftp);
		mail.addParam("esprmh", mdig);
		mail.addParam("rmm", mr);
		mail.addParam("fs", com.alsara.jchat.JChatServerConfig.fileServer);
		mail.addParam("idb", String.valueOf(chatGroup.getMode()));
		mail.addParam("uc", chatGroup.getEncoding());
		mail.addParam("au", chatGroup.getBanner());
		mail.addParam("mc", String.valueOf(chatGroup.getMaxHistory()));
		mail.addParam("kbt", String.valueOf(chatGroup.getRetryCount()));
		mail.addParam("msip", chatGroup.isPaused() ? "1" : "0");
		mail.addParam("mul", String.valueOf(chatGroup.getMaxNameLength()));
		mail.addParam("mpl", String.valueOf(chatGroup.getMaxPasswordLength()));
		mail.addParam("mel", String.valueOf(chatGroup.getMaxMessageLength()));
		mail.addParam("mcme", String.valueOf(chatGroup.getLevel()));
		// The policy node returned by attachTo is the one returned to the caller, and the "c"
		// child holding the ad settings is added under it.
		Message2 pXml = chatGroup.getDefaultPolicy().attachTo(mail,
				chatGroup.getDefaultPolicy().getPolicyName());

		Message2 cXml = new Message2("c");
		Message2 adXml = new Message2("ad");
		adXml.addParam("e", chatGroup.getTasks().getAdConfig().isEnabled() ? "1"
				: "0");
		adXml.setValue(chatGroup.getTasks().getAdConfig().getText());
		cXml.addChild(adXml);
		pXml.addChild(cXml);
		return pXml;
	}

}
