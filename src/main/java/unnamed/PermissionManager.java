/*
 * Keeps the named user groups with their permission flags and builds the messages that describe
 * them. The constructor seeds three groups: superadmin with all sixteen flags set, admin with
 * every flag except 12, 15 and 16, and default with none set here. buildRoleList and
 * buildRolePermissions produce the list element and the per-group flag element, and the static
 * updateRoomPermissions applies a group to connected members and notifies each member it changes.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class PermissionManager {

	private final ConcurrentHashMap roles;

	public PermissionManager() {
		this.roles = new ConcurrentHashMap();

		UserGroup role;

		// Flags 14 to 16 are set through the enableFlag methods and the rest through setFlag.
		role = new UserGroup("superadmin");
		role.getPermissions().setFlag01(true);
		role.getPermissions().setFlag02(true);
		role.getPermissions().setFlag03(true);
		role.getPermissions().setFlag04(true);
		role.getPermissions().setFlag05(true);
		role.getPermissions().setFlag06(true);
		role.getPermissions().setFlag07(true);
		role.getPermissions().setFlag08(true);
		role.getPermissions().setFlag09(true);
		role.getPermissions().setFlag10(true);
		role.getPermissions().setFlag11(true);
		role.getPermissions().setFlag12(true);
		role.getPermissions().setFlag13(true);
		role.getPermissions().enableFlag14(true);
		role.getPermissions().enableFlag15(true);
		role.getPermissions().enableFlag16(true);
		addRole(role);

		role = new UserGroup("admin");
		role.getPermissions().setFlag01(true);
		role.getPermissions().setFlag02(true);
		role.getPermissions().setFlag03(true);
		role.getPermissions().setFlag04(true);
		role.getPermissions().setFlag05(true);
		role.getPermissions().setFlag06(true);
		role.getPermissions().setFlag07(true);
		role.getPermissions().setFlag08(true);
		role.getPermissions().setFlag09(true);
		role.getPermissions().setFlag10(true);
		role.getPermissions().setFlag11(true);
		role.getPermissions().setFlag13(true);
		role.getPermissions().enableFlag14(true);
		addRole(role);

		role = new UserGroup("default");
		addRole(role);
	}

	public final UserGroup getRole(String name) {
		// The key is lowercased but addRole stores getName() unchanged, so only groups whose
		// stored name is lowercase can be found; the three seeded names are.
		return (UserGroup) roles.get(name.toLowerCase());
	}

	/** The names callers use: get/getUserGroup ≡ getRole, createMessage ≡ buildRoleList,
	 * buildProfileMessage ≡ buildRolePermissions. */
	public final UserGroup get(String name) { return getRole(name); }
	public final UserGroup getUserGroup(String name) { return getRole(name); }
	public final Message2 createMessage(String elementName) { return buildRoleList(elementName); }
	public final Message2 buildProfileMessage(String elementName, UserGroup role) { return buildRolePermissions(elementName, role); }

	private void addRole(UserGroup role) {
		// A group with an existing name replaces the earlier one.
		roles.put(role.getName(), role);
	}

	public final Message2 buildRoleList(String elementName) {
		UserGroup role;
		Message2 result = new Message2(elementName);

		for (Iterator i = roles.values().iterator(); i.hasNext(); ) {
			role = (UserGroup) i.next();

			// Only the admin group goes into the list; superadmin and default are left out.
			if (role.getName().equalsIgnoreCase("admin")) {
				result.addChild(buildRolePermissions("ugp", role));
			}
		}

		return result;
	}

	/**
	 * Each flag is written as "1" or "0" under an "upms" child; flag 14 gets no parameter.
	 */
	public final Message2 buildRolePermissions(String elementName, UserGroup role) {
		Message2 result = new Message2(elementName);
		result.addParam("n", role.getName());

		PermissionFlags flags = role.getPermissions();

		Message2 x = new Message2("upms");
		x.addParam("eli", flags.getFlag01() ? "1" : "0");
		x.addParam("ecg",  flags.getFlag02() ? "1" : "0");
		x.addParam("ebs", flags.getFlag03() ? "1" : "0");
		x.addParam("ers", flags.getFlag04() ? "1" : "0");
		x.addParam("ess", flags.getFlag05() ? "1" : "0");
		x.addParam("eum", flags.getFlag06() ? "1" : "0");
		x.addParam("ems", flags.getFlag07() ? "1" : "0");
		x.addParam("esm", flags.getFlag08() ? "1" : "0");
		x.addParam("egs", flags.getFlag09() ? "1" : "0");
		x.addParam("eilh", flags.getFlag10() ? "1" : "0");
		x.addParam("ea", flags.getFlag11() ? "1" : "0");
		x.addParam("est", flags.getFlag12() ? "1" : "0");
		x.addParam("efs", flags.getFlag13() ? "1" : "0");
		x.addParam("eugs", flags.getFlag15() ? "1" : "0");
		x.addParam("eaam", flags.getFlag16() ? "1" : "0");
		result.addChild(x);

		return result;
	}

	public static void updateRoomPermissions(ChatGroup server, String username, String name) {
		UserGroup role = server.getExtras().getRole(name);

		Message2 e = new Message2("EUGPLST");
		// The notice carries result code 0 and is sent only to members whose group actually
		// changed.
		e.addParam("r", String.valueOf(0));

		for (Iterator i = server.memberIterator(); i.hasNext(); ) {
			Session2 user = (Session2) i.next();
			// Names are compared case-insensitively, and every matching session is updated.
			if (user.getName().equalsIgnoreCase(username)) {
				if (!user.getProfile().equals(role)) {
					user.setProfile(role);
					user.getMessageListener().write2(e);
				}
			}
		}
	}

}
