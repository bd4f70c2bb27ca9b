package unnamed;

public final class PermissionFlags {

	public final boolean getFlag01() {
		return flag01;
	}

	public final void setFlag01(boolean flag) {
		this.flag01 = flag;
	}

	public final boolean getFlag02() {
		return flag02;
	}

	public final void setFlag02(boolean flag) {
		this.flag02 = flag;
	}

	public final boolean getFlag03() {
		return flag03;
	}

	public final void setFlag03(boolean flag) {
		this.flag03 = flag;
	}

	public final boolean getFlag04() {
		return flag04;
	}

	public final void setFlag04(boolean flag) {
		this.flag04 = flag;
	}

	public final boolean getFlag05() {
		return flag05;
	}

	public final void setFlag05(boolean flag) {
		this.flag05 = flag;
	}

	public final boolean getFlag06() {
		return flag06;
	}

	public final void setFlag06(boolean flag) {
		this.flag06 = flag;
	}

	public final boolean getFlag07() {
		return flag07;
	}

	public final void setFlag07(boolean flag) {
		this.flag07 = flag;
	}

	public final boolean getFlag08() {
		return flag08;
	}

	public final void setFlag08(boolean flag) {
		this.flag08 = flag;
	}

	public final boolean getFlag09() {
		return flag09;
	}

	public final void setFlag09(boolean flag) {
		this.flag09 = flag;
	}

	public final boolean getFlag10() {
		return flag10;
	}

	public final void setFlag10(boolean flag) {
		this.flag10 = flag;
	}

	public final boolean getFlag11() {
		return flag11;
	}

	public final void setFlag11(boolean flag) {
		this.flag11 = flag;
	}

	public final boolean getFlag12() {
		return flag12;
	}

	public final void setFlag12(boolean flag) {
		this.flag12 = flag;
	}

	public final boolean getFlag13() {
		return flag13;
	}

	public final void setFlag13(boolean flag) {
		this.flag13 = flag;
	}

	public final boolean getFlag14() {
		return flag14;
	}

	public final void enableFlag14(boolean flag) {
		flag14 = true;
	}

	public final boolean getFlag15() {
		return flag15;
	}

	public final void enableFlag15(boolean flag) {
		flag15 = true;
	}

	public final boolean getFlag16() {
		return flag16;
	}

	public final void enableFlag16(boolean flag) {
		flag16 = true;
	}

	private boolean flag01 = false;
	private boolean flag02 = false;
	private boolean flag03 = false;
	private boolean flag04 = false;
	private boolean flag05 = false;
	private boolean flag06 = false;
	private boolean flag07 = false;
	private boolean flag08 = false;
	private boolean flag09 = false;
	private boolean flag10 = false;
	private boolean flag11 = false;
	private boolean flag12 = false;
	private boolean flag13 = false;
	private boolean flag14 = false;
	private boolean flag15 = false;
	private boolean flag16 = false;

	// Named views of the flags; the admin panel sections (server.xml user-permission
	// attributes, EUGPLST/upms params): 01 license info (eli), 02 code generator (ecg),
	// 03 basic settings (ebs: skin, logo, colours, filter words, ad, client xml),
	// 04 room settings (ers), 05 system settings (ess), 06 user management (eum: ban, users),
	// 07 module settings (ems), 08 system management (esm: traffic, restart), 09 game setting
	// (egs), 10 123 live help integration (eilh: live help, CRRC bots), 11 affiliate (ea),
	// 12 submit ticket (est), 13 family software (efs), 14 admin panel access (admin and
	// superadmin), 15 user group settings (eugs), 16 admin account management (eaam).
	public final boolean isLicenseInfo() { return flag01; }
	public final void setLicenseInfo(boolean flag) { flag01 = flag; }
	public final boolean isCodeGenerator() { return flag02; }
	public final void setCodeGenerator(boolean flag) { flag02 = flag; }
	public final boolean isBasicSettings() { return flag03; }
	public final void setBasicSettings(boolean flag) { flag03 = flag; }
	public final boolean isRoomSettings() { return flag04; }
	public final void setRoomSettings(boolean flag) { flag04 = flag; }
	public final boolean isSystemSettings() { return flag05; }
	public final void setSystemSettings(boolean flag) { flag05 = flag; }
	public final boolean isUserManagement() { return flag06; }
	public final void setUserManagement(boolean flag) { flag06 = flag; }
	public final boolean isModuleSettings() { return flag07; }
	public final void setModuleSettings(boolean flag) { flag07 = flag; }
	public final boolean isSystemManagement() { return flag08; }
	public final void setSystemManagement(boolean flag) { flag08 = flag; }
	public final boolean isGameSetting() { return flag09; }
	public final void setGameSetting(boolean flag) { flag09 = flag; }
	public final boolean isIntegrate123LiveHelp() { return flag10; }
	public final void setIntegrate123LiveHelp(boolean flag) { flag10 = flag; }
	public final boolean isAffiliate() { return flag11; }
	public final void setAffiliate(boolean flag) { flag11 = flag; }
	public final boolean isSubmitTicket() { return flag12; }
	public final void setSubmitTicket(boolean flag) { flag12 = flag; }
	public final boolean isFamilySoftware() { return flag13; }
	public final void setFamilySoftware(boolean flag) { flag13 = flag; }

	// basic settings
	public final boolean canEditSkin() { return flag03; }
	public final boolean canEditColor() { return flag03; }
	public final boolean isColorEnabled() { return flag03; }
	public final boolean canSetFilterWords() { return flag03; }
	public final boolean isAdEditAllowed() { return flag03; }
	public final boolean canEditClientXml() { return flag03; }
	public final boolean isLanguageAllowed() { return flag03; }
	// room settings
	public final boolean canAddRoom() { return flag04; }
	public final boolean canDeleteRoom() { return flag04; }
	public final boolean isRoomMonitorAllowed() { return flag04; }
	// system settings
	public final boolean canManageSettings() { return flag05; }
	// user management
	public final boolean isBanAllowed() { return flag06; }
	public final boolean hasBanListPermission() { return flag06; }
	public final boolean canDeleteUser() { return flag06; }
	public final boolean canListUsers() { return flag06; }
	public final boolean isUserInfoEnabled() { return flag06; }
	// module settings
	public final boolean isEnabled() { return flag07; }
	public final boolean isAllowed() { return flag07; }
	public final boolean canEdit() { return flag07; }
	public final boolean isEditAllowed() { return flag07; }
	public final boolean canEditModules() { return flag07; }
	public final boolean canManageModules() { return flag07; }
	public final boolean canEditAudioVideo() { return flag07; }
	public final boolean isWhiteBoardAllowed() { return flag07; }
	public final boolean canEditFriendList() { return flag07; }
	public final boolean isFileTransferAllowed() { return flag07; }
	// system management
	public final boolean isChatTrafficAllowed() { return flag08; }
	public final boolean canRestartGroup() { return flag08; }
	// game setting, live help / CRRC bots, affiliate
	public final boolean canEditGame() { return flag09; }
	public final boolean isLiveHelpAllowed() { return flag10; }
	public final boolean canAddBot() { return flag10; }
	public final boolean canEditCrrcBot() { return flag10; }
	public final boolean hasBotLogoutPermission() { return flag10; }
	public final boolean hasMonitorPermission() { return flag10; }
	public final boolean canSetAffiliate() { return flag11; }
	// admin panel access: chat moderation, init, own admin password
	public final boolean canAnnounce() { return flag14; }
	public final boolean canInit() { return flag14; }
	public final boolean canChangeAdminPwd() { return flag14; }
	// user group settings, admin accounts
	public final boolean canEditUserGroupList() { return flag15; }
	public final boolean canManageAdmins() { return flag16; }
	public final boolean canAddAdmin() { return flag16; }
	public final boolean canRequestAdminList() { return flag16; }
	public final boolean isAdminOverride() { return flag16; }
	public final boolean isSuperAdmin() { return flag16; }

	public PermissionFlags() {
		super();
	}

}
