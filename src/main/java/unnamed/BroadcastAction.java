/*
 * Forwards a copy of a client's message either to the whole group, through the sender's access
 * policy, or to each member named in the message's "to" list.
 */
package unnamed;

import java.util.List;

import org.apache.log4j.Logger;

public class BroadcastAction extends AbstractRequestHandler {
	static {
		Logger.getLogger(BroadcastAction.class);
	}

	public final void handle(ProtocolSession cs, Object message) {
		Message2 message2 = (Message2) message;
		Session2 user = findUser(cs, message);

		if (user == null)
			return;
		
		ChatGroup chatGroup = user.getContext();
		if (chatGroup == null)
			return;
		if (!user.isLoggedIn()) {
			ClientModes.onDisconnect(cs);
			return;
		}

		if (!chatGroup.getBroadcastSettings().isEnabled()) {
			return;
		}

		Message2 resp = message2.clone();

		Message2 to = message2.getChild("to");
		// When all is "1" the recipient list is ignored; a sender without an access policy then
		// reaches nobody.
		if (to.getParam("all") != null && to.getParam("all").getValue().equals("1")) {
			if(user.getAccessPolicy() != null){
				user.getAccessPolicy().broadcastFiltered(resp, cs, null, 0);
			}
			return;
		}

		List<Message2> receiverList = to.getChildren();
		// The one clone made above is passed to every listed recipient.
		for (Message2 receiverItem : receiverList) {
			String n = receiverItem.getParam("n").getValue();
			Session2 targetUser = chatGroup.findMemberByName(n);
			// recipients that are no longer in the group are skipped
			if (targetUser != null) {
				targetUser.getMessageListener().send(resp);
			}
		}
	}
}
