package unnamed;

import java.util.Iterator;
import java.util.List;

import com.alsara.jchat.JChatServerConfig;

public final class CommandDispatcher extends AbstractBotHandler {
	public static Message2 buildRoomUpdate(String groupName, Message2 content) {
		Message2 msg = new Message2("SRUM");
		msg.addParam("gn", groupName);
		msg.addChild(content);
		return msg;
	}

	public final void handle(ProtocolSession session, Object messageObject) {
		Message2 msg = (Message2) messageObject;
		String groupName = msg.getParam("gn").getValue();
		ChatGroup roomGroup = ChatGroup.getGroup(groupName);
		if (roomGroup != null) {
			List children = msg.getChildren();
			for (Iterator i = children.iterator(); i.hasNext();) {
				Message2 childMsg = (Message2) i.next();
				String command = childMsg.getName();
				
				// "t": 2 updates an existing entry, 0 adds one, anything else removes it
				if (command.equals("ULS")) {
					int circleMode = Integer.parseInt(childMsg.getParam("cm").getValue());
					if (circleMode == JChatServerConfig.modeUrl) continue;
					String urlPrefix = childMsg.getParam("gid").getValue();
					String userName = childMsg.getParam("un").getValue();
					String nickName = childMsg.getParam("nk").getValue();
					String status = childMsg.getParam("avt").getValue();
					String clientIP = childMsg.getParam("ip").getValue();
					long timestamp = Long.parseLong(childMsg.getParam("lt").getValue());
					String connectionId = childMsg.getParam("sid").getValue();
					String publicPortrait = childMsg.getParam("pbk").getValue();
					String privatePortrait = childMsg.getParam("pvk").getValue();
					String portraitKey = childMsg.getParam("hk").getValue();
					int targetClient = Integer.parseInt(childMsg.getParam("t").getValue());
					MediaItem useInfo = new MediaItem(urlPrefix, userName,
							nickName, status, clientIP, circleMode,
							connectionId, timestamp, publicPortrait,
							privatePortrait, portraitKey);
					if (targetClient == 2) {
						MediaItem lastItem = roomGroup.findInvite(userName);
						if (lastItem != null && lastItem.getTimestamp() == useInfo.getTimestamp()) {
							lastItem.setUrl(useInfo.getUrl());
							lastItem.setPath(useInfo.getPath());
						}
					} else if (targetClient == 0) {
						roomGroup.addInvite(userName, useInfo);
					} else {
						MediaItem lastItem = roomGroup.findInvite(userName);
						if (lastItem != null && lastItem.getTimestamp() == useInfo.getTimestamp()) {
							roomGroup.removeInvite(userName);
						}
					}
				}
				else if (command.equals("EUP")) {
					MediaItem lastItem = roomGroup.findInvite(childMsg.getParam("un").getValue());
					if (lastItem != null) {
						lastItem.setUrl(childMsg.getParam("nk").getValue());
					}
				}
				else if (command.equals("Avatar")) {
					MediaItem lastItem = roomGroup.findInvite(childMsg.getParam("user").getValue());
					if (lastItem != null) {
						lastItem.setPath(childMsg.getParam("a").getValue());
					}
				}
				else if (command.equals("ChangedRoom")) {
					RoomEditHandler.applyEdit(roomGroup, childMsg.getParam("id").getValue(), childMsg);
				}
				else if (command.equals("B")) {
					String op = childMsg.getParam("op").getValue();
					String opnk = childMsg.getParam("opnk").getValue();
					BanRecord useInfo = AccountUtils
							.parseAccount(childMsg);
					BanRecord info = AccountUtils.createRecord(useInfo, op);
					NumericRange portrait = AccountUtils.toAccountInfo(useInfo);
					roomGroup.getClientLink().recordMessage(portrait, info);
					AccountUtils.broadcastBan(roomGroup, opnk, portrait, info);
				}
				else if (command.equals("UB")) {
					if (UnbanHandler.isRemoveAll(childMsg)) {
						roomGroup.getClientLink().clearAll();
					} else {
						BanRecord useInfo = UnbanHandler.parseRecord(childMsg);
						NumericRange portrait = UnbanHandler.createAccountInfo(useInfo);
						roomGroup.getClientLink().unban(portrait);
					}
				}
				else if (command.equals("EditAV")) {
					Message2 editMsg = roomGroup.getMailer().build(false);
					ChatServerInitializer.loadAudioVideo(roomGroup, editMsg.getChild("Modules"));
				}
				else if (command.equals("ESCX")) {
					String text = childMsg.getParam("n").getValue();
					roomGroup.getFileStore().setEnabled(text, false);
				}
				else if (command.equals("EditLang")) {
					String text = childMsg.getParam("n").getValue();
					roomGroup.getIdFactory().setEntry(0, text, false);
				}
				else if (command.equals("EditLogoSetting")) {
					Message2 editMsg = roomGroup.getMailer()
							.build(false);
					ChatServerInitializer.loadLogo(roomGroup, editMsg);
				}
				else if (command.equals("ESX")) {
					String text = childMsg.getParam("n").getValue();
					roomGroup.getUserStore().setEntry(text, false);
				}
				else if (command.equals("EditVAC")) {
					Message2 editMsg = roomGroup.getMailer().build(false);
					ChatServerInitializer.loadVisualAvatarChat(roomGroup, editMsg.getChild("Modules"));
				}
				else if (command.equals("EditWB")) {
					Message2 editMsg = roomGroup.getMailer()
							.build(false);
					ChatServerInitializer.loadWhiteBoard(roomGroup, editMsg.getChild("Modules"));
				}
				else if (command.equals("ChangeAdminPwd")) {
					ChatServerInitializer.loadUsers(roomGroup,
							roomGroup.getMailer().build(false));
					PermissionManager.updateRoomPermissions(roomGroup,
							childMsg.getParam("un").getValue(),
							childMsg.getParam("ugp").getValue());
				}
				else if (command.equals("RSG")) {
					GroupRestartHandler.restartGroup(roomGroup);
				}
				else if (command.equals("EAD")) {
					Message2 childMsg2 = roomGroup.getMailer().
						build(false).getChild("client");
					// loadAd reads the "ad" child of the client section itself
					ChatServerInitializer.loadAd(roomGroup, childMsg2);
				}
				
				else if(command.equals("ELS")) {
					ChatServerInitializer.loadLiveShow(roomGroup, roomGroup.getMailer()
						.build(false).getChild("Modules"));
				}
				else if(command.equals("EditRC")) {
					ChatServerInitializer.loadMsnRemoteController(roomGroup, roomGroup.getMailer()
						.build(false).getChild("Modules"));
				}
				else if(command.equals("EditEC")) {
					ChatServerInitializer.loadEventChat(roomGroup, roomGroup.getMailer()
						.build(false).getChild("Modules"));
				}
				else if(command.equals("EIMI")) {
					ChatServerInitializer.loadImFriendsInvitation(roomGroup, roomGroup.getMailer()
						.build(false).getChild("Modules"));
				}
				else if(command.equals("EditHW")) {
					ChatServerInitializer.loadHandWriting(roomGroup, roomGroup.getMailer()
						.build(false).getChild("Modules"));
				}
				else if(command.equals("EditIT")) {
					ChatServerInitializer.loadImageTransfer(roomGroup, roomGroup.getMailer()
						.build(false).getChild("Modules"));
				}
				else if(command.equals("EditIA")) {
					ChatServerInitializer.loadInvisibleAdmin(roomGroup, roomGroup.getMailer()
						.build(false).getChild("Modules"));
				}
				else if(command.equals("EditFMS")) {
					ChatServerInitializer.loadFlashMediaServer(roomGroup, roomGroup.getMailer()
						.build(false).getChild("Modules"));
				}
				else if(command.equals("EIDBC")) {
					ChatServerInitializer.setupIntegratedDatabase(roomGroup, roomGroup.getMailer().
							build(false));
				}
			}
		}
	}
}
