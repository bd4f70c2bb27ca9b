package unnamed;

import java.net.InetAddress;

import com.alsara.core.http.HttpSession;

public abstract class IpAccessFilter extends AbstractDataApiHandler {

	protected static boolean isAddressAllowed(HttpSession request, ChatGroup room) {
		boolean wildcard = false;
		InetAddress addr = request.getRemoteAddress();
		String[] names = room.getOwnerNames();
		for (int i = 0; i < names.length; i++) {
			String name;
			if ((name = names[i]).equals("*")) {
				wildcard = true;
				break;
			}
			try {
				InetAddress ownerAddr = InetAddress.getByName(name);
				if (addr.equals(ownerAddr)) {
					return true;
				}
			} catch (Exception ex) {
				// unresolvable entries are skipped
			}
		}
		return wildcard;
	}
}
