/*
 * Handles an EUGPLST request that rewrites the permission flags of named user groups in the
 * operator's chat group. handle checks the operator's session, login state and edit right. It then
 * walks each child element, looks up the user group by its n attribute and passes the child's upms
 * element to applyUserGroupPermissions. That method writes the flags into the loaded config, saves
 * it, and only after a successful save copies them into the live UserGroup. The first failed group
 * stops the walk; one result code goes to every member on success or only to the operator on
 * failure, and is logged either way.
 */
package unnamed;

import java.util.List;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/**
 * EditUserGroupListHandler [edit user group list | 編輯使用者群組清單].
 * 
 * <pre>
 * Protocol [協定內容]
 * &lt;EUGPLST r=[Action Results: 0=Success, 1=Fail] opun=[Operator Username] /&gt;
 * </pre>
 */
public class EditUserGroupListHandler extends AbstractRequestHandler {

	/** Logger */
	private static final Logger log = Logger.getLogger(EditUserGroupListHandler.class);

	/** Action Results */
	private static String[] resultKeys = new String[] { "EDIT_USER_GROUP_LIST_SUCCESS", "EDIT_USER_GROUP_LIST_ERROR" };

	/**
	 * Handle Event
	 * 
	 * @param listener
	 *            the connection listener
	 * @param message
	 *            the message to handle
	 */
	public final void handle(ProtocolSession listener, Object message) {
		// The caller must pass a Message2; any other type throws ClassCastException here.
		Message2 xml = (Message2) message;

		// find session manager
		Session2 manager = this.findUser(listener, message);
		// With no session found for this connection, the request is dropped silently.
		if (manager == null) {
			return;
		}

		// manager should still be logged in
		if (!manager.isLoggedIn()) {
			// A session that is no longer logged in is treated as disconnected, and no reply is
			// sent.
			ClientModes.onDisconnect(listener);
			return;
		}

		// get basic info
		ChatGroup group = manager.getContext();
		String logInfo = manager.getName();

		// when lack of permission
		if (!manager.getProfile().getPermissions().canEditUserGroupList()) {
			// Without the edit right, only a log task is queued; the client gets no EUGPLST reply.
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log), "Edit user group list, no permission - " + logInfo, 0));
			return;
		}

		// parse xml
		int rs = 1;

		// rs starts at 1, so a request with no children, or one whose names all miss, reports
		// failure.
		List<Message2> items = xml.getChildren();
		for (Message2 item : items) {
			String userGroupName = item.getParam("n").getValue();

			// target find user group in this Group
			UserGroup targetUserGroup = group.getExtras().getUserGroup(userGroupName);
			// Names not found in this group are skipped and leave rs unchanged. For example,
			// children A (saved), B (unknown) and C (save fails) end with rs 1 and stop at C, yet
			// A's change stays saved.
			if (targetUserGroup != null) {
				rs = EditUserGroupListHandler.applyUserGroupPermissions(item.getChild("upms"), group, targetUserGroup) ? 0 : 1;
				if (rs == 1) {
					break;
				}
			}
		}

		// get result
		Message2 resultXml = new Message2("EUGPLST");
		// rs is only ever 0 or 1, so it also indexes resultKeys in the log line below.
		resultXml.addParam("r", String.valueOf(rs));
		resultXml.addParam("opun", manager.getName());
		// On success the reply goes to every member and is relayed, so each one sees the operator
		// name in opun; on failure only the operator is told.
		if (rs == 0) {
			group.broadcaster.sendToAll(resultXml, true);
		} else {
			manager.getMessageListener().write2(resultXml);
		}

		// log
		group.log(new StringBuilder(String.valueOf(manager.getName())).append("[ip: ").append(manager.getClientName()).append("] edit user group list").append(" -- ").append(
				EditUserGroupListHandler.resultKeys[rs]).toString());
	}

	/**
	 * Returns true only when a config entry with the user group's name is found and saved. Any
	 * exception, such as one from a missing upms child or flag attribute, is caught and yields
	 * false.
	 */
	private static boolean applyUserGroupPermissions(Message2 perms, ChatGroup group, UserGroup userGrp) {
		boolean rs = false;
		try {
			// Holding the group's member lock keeps the config write and the in-memory flag update
			// together with respect to other code that locks the same object.
			synchronized (group.getMemberLock()) {
				// A flag is on only when its attribute equals 1, ignoring case; any other value
				// turns it off.
				boolean eli = perms.getParam("eli").getValue().equalsIgnoreCase("1");
				boolean ecg = perms.getParam("ecg").getValue().equalsIgnoreCase("1");
				boolean ebs = perms.getParam("ebs").getValue().equalsIgnoreCase("1");
				boolean ers = perms.getParam("ers").getValue().equalsIgnoreCase("1");
				boolean ess = perms.getParam("ess").getValue().equalsIgnoreCase("1");
				boolean eum = perms.getParam("eum").getValue().equalsIgnoreCase("1");
				boolean ems = perms.getParam("ems").getValue().equalsIgnoreCase("1");
				boolean esm = perms.getParam("esm").getValue().equalsIgnoreCase("1");
				boolean egs = perms.getParam("egs").getValue().equalsIgnoreCase("1");
				boolean eiphLive = perms.getParam("eilh").getValue().equalsIgnoreCase("1");
				boolean eaff = perms.getParam("ea").getValue().equalsIgnoreCase("1");
				boolean est = perms.getParam("est").getValue().equalsIgnoreCase("1");
				boolean efs = perms.getParam("efs").getValue().equalsIgnoreCase("1");

				Message2 userGroups = group.getMailer().loadConfig(true).getChild("user-groups");

				// load user groups
				List<Message2> userGroupList = userGroups.getChildren();
				for (Message2 eachUserGroup : userGroupList) {
					// Names are compared ignoring case, and only the first matching entry is
					// handled because both branches below break.
					if (!eachUserGroup.getParam("name").getValue().equalsIgnoreCase(userGrp.getName())) {
						continue;
					}

					Message2 perms2 = eachUserGroup.getChild("user-permission");
					perms2.addParam("enableLicenseInfo", eli ? "On" : "Off");
					perms2.addParam("enableCodeGenerator", ecg ? "On" : "Off");
					perms2.addParam("enableBasicSettings", ebs ? "On" : "Off");
					perms2.addParam("enableRoomSettings", ers ? "On" : "Off");
					perms2.addParam("enableSystemSettings", ess ? "On" : "Off");
					perms2.addParam("enableUserManagement", eum ? "On" : "Off");
					perms2.addParam("enableModuleSettings", ems ? "On" : "Off");
					perms2.addParam("enableSystemMangement", esm ? "On" : "Off");
					perms2.addParam("enableGameSetting", egs ? "On" : "Off");
					perms2.addParam("enableIntegrate123LiveHelp", eiphLive ? "On" : "Off");
					perms2.addParam("enableAffiliate", eaff ? "On" : "Off");
					perms2.addParam("enableSubmitTicket", est ? "On" : "Off");
					perms2.addParam("enableFamilySoftware", efs ? "On" : "Off");

					// save user group
					Message2 mailerXml = group.getMailer().loadConfig(true);
					// The live permissions change only after the save succeeds. On failure, the
					// entry's attributes are rewritten from those unchanged live values, which
					// undoes the edit in the loaded tree.
					if (group.getMailer().save(mailerXml)) {
						userGrp.getPermissions().setLicenseInfo(eli);
						userGrp.getPermissions().setCodeGenerator(ecg);
						userGrp.getPermissions().setBasicSettings(ebs);
						userGrp.getPermissions().setRoomSettings(ers);
						userGrp.getPermissions().setSystemSettings(ess);
						userGrp.getPermissions().setUserManagement(eum);
						userGrp.getPermissions().setModuleSettings(ems);
						userGrp.getPermissions().setSystemManagement(esm);
						userGrp.getPermissions().setGameSetting(egs);
						userGrp.getPermissions().setIntegrate123LiveHelp(eiphLive);
						userGrp.getPermissions().setAffiliate(eaff);
						userGrp.getPermissions().setSubmitTicket(est);
						userGrp.getPermissions().setFamilySoftware(efs);

						rs = true;
						break;
					} else {
						// restore
						perms2.addParam("enableLicenseInfo", userGrp.getPermissions().isLicenseInfo() ? "On" : "Off");
						perms2.addParam("enableCodeGenerator", userGrp.getPermissions().isCodeGenerator() ? "On" : "Off");
						perms2.addParam("enableBasicSettings", userGrp.getPermissions().isBasicSettings() ? "On" : "Off");
						perms2.addParam("enableRoomSettings", userGrp.getPermissions().isRoomSettings() ? "On" : "Off");
						perms2.addParam("enableSystemSettings", userGrp.getPermissions().isSystemSettings() ? "On" : "Off");
						perms2.addParam("enableUserManagement", userGrp.getPermissions().isUserManagement() ? "On" : "Off");
						perms2.addParam("enableModuleSettings", userGrp.getPermissions().isModuleSettings() ? "On" : "Off");
						perms2.addParam("enableSystemMangement", userGrp.getPermissions().isSystemManagement() ? "On" : "Off");
						perms2.addParam("enableGameSetting", userGrp.getPermissions().isGameSetting() ? "On" : "Off");
						perms2.addParam("enableIntegrate123LiveHelp", userGrp.getPermissions().isIntegrate123LiveHelp() ? "On" : "Off");
						perms2.addParam("enableAffiliate", userGrp.getPermissions().isAffiliate() ? "On" : "Off");
						perms2.addParam("enableSubmitTicket", userGrp.getPermissions().isSubmitTicket() ? "On" : "Off");
						perms2.addParam("enableFamilySoftware", userGrp.getPermissions().isFamilySoftware() ? "On" : "Off");
						break;
					}
				}
			}
		} catch (Exception e) {
			rs = false;
		}

		return rs;
	}
}
