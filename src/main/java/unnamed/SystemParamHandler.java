/*
 * Applies a settings manager's update to the group's basic system parameters. Every request
 * parameter is optional: values start from the group's current state, and each one given replaces
 * its value after clamping. An mt child adjusts a cloned TimeoutSettings. Under the member lock
 * the new values are written into the group config, which is saved first; only after a successful
 * save are the global time zone and the group fields updated. The requester always gets a Param
 * reply with the result code, and on success the request itself is broadcast to all members.
 */
package unnamed;

import com.alsara.jchat.JChatServerConfig;

/**
 * 系統基本設定處理器。
 *
 */
public final class SystemParamHandler extends AbstractRequestHandler {

	/**
	 * Indexed by result: 0 success, 1 missing permission, 2 error.
	 */
	private static String[] resultNames = {"PARAM_SUCCESS",
			"PARAM_NOT_PERMISSION",
			"PARAM_ERROR"};

	public final void handle(ProtocolSession mysession,Object message){
		Message2 requestMessage = (Message2) message;

		Session2 session2 = findUser(mysession,message);
		if (session2 == null){
			return;
		}
		if (!session2.isLoggedIn()){
			ClientModes.onDisconnect(mysession);
			return;
		}
		ChatGroup group = session2.getContext();

		// Starts as the error code, so a save that returns false ends as 2 with no further
		// assignment.
		int result = 2;

		// A caller without the right still gets a Param reply with 1, but nothing is read or
		// changed.
		if (!session2.getProfile().getRights().canManageSettings()){
			result = 1;
		}
		else{
			// The current values serve as defaults, so a parameter left out keeps its setting when
			// the config is rewritten.
			boolean enableUserRegister = group.isVisible();
			boolean enableGuestLogin = group.isEnabled();
			boolean enableMessageLogs = group.getConfig().isPublicLogEnabled();
			boolean enablePrivateMessageLogs = group.getConfig().isPrivateLogEnabled();
			String timeZoneId = group.getRoomConfig().getTimeZoneId();
			int timeZoneOffset = group.getRoomConfig().getTimeZoneOffset();
			int maxConnection = group.getMaxHistory();
			int kickBanTimeout = group.getRetryCount();
			boolean moderatorSeeIp = group.isPaused();
			int maxUserIdLength = group.getMaxNameLength();
			int maxPasswordLength = group.getMaxPasswordLength();
			int maxEmailLength = group.getMaxMessageLength();
			int maxCachedMessageEntry = group.getLevel();
			int talkInterval = group.getMaxUsers();
			boolean downwardCompatibility = group.isAutoStart();
			TimeoutSettings muteSettings = group.getPermissions().clone();

			try{
				// These flags are on only for the exact value "1"; any other value present turns
				// them off.
				if (requestMessage.getParam("eur") != null) enableUserRegister = requestMessage.getParam("eur").getValue().equals("1") ? true : false;
				if (requestMessage.getParam("egl") != null) enableGuestLogin = requestMessage.getParam("egl").getValue().equals("1") ? true : false;
				if (requestMessage.getParam("espumh") != null) enableMessageLogs = requestMessage.getParam("espumh").getValue().equals("1") ? true : false;
				if (requestMessage.getParam("esprmh") != null) enablePrivateMessageLogs = requestMessage.getParam("esprmh").getValue().equals("1") ? true : false;
				if (requestMessage.getParam("tz") != null){
					timeZoneId = "GMT";
					timeZoneOffset = Integer.parseInt(requestMessage.getParam("tz").getValue());
					// The offset is clamped to -12..13 and appended to "GMT" with its sign: tz=15
					// becomes 13 and "GMT+13", tz=-5 gives "GMT-5", and 0 leaves plain "GMT".
					if (timeZoneOffset < -12) timeZoneOffset = -12;
					else if (timeZoneOffset > 13) timeZoneOffset = 13;
					if (timeZoneOffset < 0) timeZoneId += String.valueOf(timeZoneOffset);
					else if (timeZoneOffset > 0) timeZoneId += "+" + timeZoneOffset;
				}
				if (requestMessage.getParam("mc") != null){
					maxConnection = Integer.parseInt(requestMessage.getParam("mc").getValue());
					// Negative values become 0, and a positive server maximum caps the value:
					// mc=500 with a maximum of 200 stores 200, while a maximum of 0 sets no cap.
					if (maxConnection < 0) maxConnection = 0;
					int configMaxConn = group.getDefaultPolicy().getSettings().getMaxConnection();
					if (configMaxConn > 0 && maxConnection > configMaxConn) maxConnection = configMaxConn;
				}
				if (requestMessage.getParam("kbt") != null){
					kickBanTimeout = Integer.parseInt(requestMessage.getParam("kbt").getValue());
					if (kickBanTimeout < 0) kickBanTimeout = 0;
				}

				if (requestMessage.getParam("msip") != null) moderatorSeeIp = requestMessage.getParam("msip").getValue().equals("1") ? true : false;

				if (requestMessage.getParam("mul") != null){
					maxUserIdLength = Integer.parseInt(requestMessage.getParam("mul").getValue());
					if (maxUserIdLength < 0) maxUserIdLength = 0;
				}
				if (requestMessage.getParam("mpl") != null){
					maxPasswordLength = Integer.parseInt(requestMessage.getParam("mpl").getValue());
					if (maxPasswordLength < 0) maxPasswordLength = 0;
				}
				if (requestMessage.getParam("mel") != null){
					maxEmailLength = Integer.parseInt(requestMessage.getParam("mel").getValue());
					if (maxEmailLength < 0) maxEmailLength = 0;
				}
				if (requestMessage.getParam("mcme") != null){
					// Clamped to 0..50, so mcme=80 stores 50.
					maxCachedMessageEntry = Integer.parseInt(requestMessage.getParam("mcme").getValue());
					if (maxCachedMessageEntry < 0) maxCachedMessageEntry = 0;
					if (maxCachedMessageEntry > 50) maxCachedMessageEntry = 50;
				}
				if (requestMessage.getParam("ti") != null){
					talkInterval = Integer.parseInt(requestMessage.getParam("ti").getValue());
					if (talkInterval < 0) talkInterval = 0;
				}

				if (requestMessage.getParam("dwcp") != null) downwardCompatibility = requestMessage.getParam("dwcp").getValue().equals("1") ? true : false;
				
				// Inside the mt child the flags compare to "1" ignoring case, and to is parsed as
				// a long; only the attributes present change the cloned settings.
				Message2 muteMessage = requestMessage.getChild("mt");
				if (muteMessage != null){
					if (muteMessage.getParam("e") != null) muteSettings.setEnabled(muteMessage.getParam("e").getValue().equalsIgnoreCase("1") ? true : false);
					if (muteMessage.getParam("amt") != null) muteSettings.setAutoMute(muteMessage.getParam("amt").getValue().equalsIgnoreCase("1") ? true : false);
					if (muteMessage.getParam("to") != null) muteSettings.setTimeout(Long.parseLong(muteMessage.getParam("to").getValue()));
				}

				// All parsing happens before this block, so a malformed number throws before the
				// config is touched, and the catch sets result 2.
				synchronized (group.getMemberLock()){
					// A config child missing below throws NullPointerException, which the catch
					// also turns into result 2.
					Message2 config = group.getMailer().loadConfig(true).clone();

					config.getChild("enable-user-register").setValue(enableUserRegister ? "On" : "Off");
					config.getChild("enable-guest-login").setValue(enableGuestLogin ? "On" : "Off");
					Message2 logConfig = config.getChild("Logs");
					Message2 messageLogConfig = logConfig.getChild("message-logs");
					messageLogConfig.getChild("public-message").getParam("enable").setValue(enableMessageLogs ? "On" : "Off");
					messageLogConfig.getChild("private-message").getParam("enable").setValue(enablePrivateMessageLogs ? "On" : "Off");
					config.getChild("max-connection").setValue(String.valueOf(maxConnection));
					config.getChild("kick-ban-timeout").setValue(String.valueOf(kickBanTimeout));
					config.getChild("moderator-see-ip").getParam("enable").setValue(moderatorSeeIp ? "On" : "Off");
					config.getChild("max-userid-length").setValue(String.valueOf(maxUserIdLength));
					config.getChild("max-passwd-length").setValue(String.valueOf(maxPasswordLength));
					config.getChild("max-email-length").setValue(String.valueOf(maxEmailLength));
					config.getChild("max-cached-message-entry").setValue(String.valueOf(maxCachedMessageEntry));
					config.getChild("talk-interval").setValue(String.valueOf(talkInterval));
					config.getChild("downward-compatibility").getParam("enable").setValue(downwardCompatibility ? "On" : "Off");
					// The mute child is replaced with one rebuilt from muteSettings that carries
					// enable, autoMute and timeout.
					config.removeChildByName("mute");
					Message2 muteMessageConfig = new Message2("mute");
					muteMessageConfig.addParam("enable", muteSettings.isEnabled() ? "On" : "Off");
					muteMessageConfig.addParam("autoMute", muteSettings.isAutoMute() ? "On" : "Off");
					muteMessageConfig.addParam("timeout", String.valueOf(muteSettings.getTimeout()));
					config.addChild(muteMessageConfig);

					// Modes 2 and 3 keep the time zone in this group's config. Otherwise the
					// global server config and static fields are written after the group save
					// succeeds.
					boolean groupTimeZone = group.getDefaultPolicy().getSettings().getMode() == 2 || group.getDefaultPolicy().getSettings().getMode() == 3;
					if (groupTimeZone){
						config.getChild("time-zone").setValue(String.valueOf(timeZoneOffset));
					}

					// If this save returns false, neither the global config nor any group field
					// changes, and the result stays 2.
					if (group.getMailer().save(config)){
						if (!groupTimeZone){
							Message2 serverConfig = JChatServerConfig.getConfigLoader().getGlobalConfig(true);
							Message2 globalConfig = serverConfig.getChild("Global");
							globalConfig.getChild("time-zone").setValue(String.valueOf(timeZoneOffset));

							GlobalConfigHolder.storeConfig(serverConfig);
							// The static server fields are set only after storeConfig has been
							// called with the updated global config.
							JChatServerConfig.timeZoneOffset = timeZoneOffset;
							JChatServerConfig.timeZoneId = timeZoneId;
						}
						// The running group is updated from the same local values that were just
						// saved.
						group.getMailer().setConfig(config);
						group.setVisible(enableUserRegister);
						group.setEnabled(enableGuestLogin);
						group.getConfig().setPublicLogEnabled(enableMessageLogs);
						group.getConfig().setPrivateLogEnabled(enablePrivateMessageLogs);
						group.setRoomConfig(new DateFormatter(timeZoneOffset, timeZoneId));
						group.setMaxHistory(maxConnection);
						group.setRetryCount(kickBanTimeout);
						group.setPaused(moderatorSeeIp);
						group.setMaxNameLength(maxUserIdLength);
						group.setMaxPasswordLength(maxPasswordLength);
						group.setMaxMessageLength(maxEmailLength);
						group.setLevel(maxCachedMessageEntry);
						group.setMaxUsers(talkInterval);
						group.setPermissions(muteSettings);

						result = 0;
					}
				}
			}
			catch (Exception e){
				result = 2;
			}
		}

		Message2 paramMessage = new Message2("Param");
		paramMessage.addParam("result", String.valueOf(result));
		// Sent only to the requester, for every result including 1 and 2.
		session2.getMessageListener().write2(paramMessage);

		if (result == 0){
			if (group.getConfig().isPublicLogEnabled() && group.getConfig().hasPublicUrl()){
				// The public log URL is added to the request before broadcasting, only when public
				// logging is on and a URL exists.
				requestMessage.addParam("puurl", group.getConfig().getPublicUrl());
			}

			// The request goes out with its parameters as sent, not as clamped.
			group.broadcaster.sendToAll(requestMessage,true);
		}

		group.log(session2.getName() + " update the system param -- " + resultNames[result]);
	}
}
