/*
 * Handles a logged-in user's request to register a bot session, and does nothing when the license
 * edition is 3. After the add-bot permission check, and only while the group's user access is
 * enabled, it builds a ChatSession from the request and hands it to the dispatcher. The reply
 * echoes the request with the dispatcher's count in "r". When that count is 0, the reply also
 * carries the owning session's id and closing flag, and a block message goes out over that
 * session's channel.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

import java.util.UUID;

import org.apache.log4j.Logger;

public class AddCrrcBotHandler extends AbstractRequestHandler {
    private static final org.apache.log4j.Logger logger = Logger.getLogger(AddCrrcBotHandler.class);
	
	@Override
	public final void handle(ProtocolSession io, Object request) {
		if (JChatServerConfig.getLicense().getInfo().getEdition() == 3)
    		return;
		
		Message2 mArp = (Message2)request;
		Session2 user = findUser(io, request);
		// A request with no matching user ends without a reply.
		if (user == null)	return;
		
		if (!user.isLoggedIn()) {
			ClientModes.onDisconnect(io);
			return;
		}
		
		String username = user.getName();
		UserGroup userStore = user.getProfile();
		
		// A refusal is only logged asynchronously; the caller gets no reply.
		if (!userStore.getSettings().canAddBot()) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger), "Add crrc bot, no permission - " + username, 0));
			return;
		}
		
		ChatGroup roomStore = user.getContext();
		
		// While user access is disabled the request is dropped with no reply.
		if (roomStore.getUserAccess().isEnabled()) {

			// The session gets a fresh random UUID as its id, the server id as owner, type 0, "a"
			// as target and "p" as remark. Online is true unless "e" is present and not "1": e="0"
			// gives false, a missing "e" gives true.
			ChatSession session = new ChatSession(
					UUID.randomUUID().toString(),
					JChatServerConfig.getServerSettings().getId(),
					0,
					mArp.getParam("a").getValue(),
					mArp.getParam("p").getValue(),
					(mArp.getParam("e") != null ? 
							mArp.getParam("e").getValue().equalsIgnoreCase("1") : true)
			);

			UsageCounter counter = JChatServerConfig.getDispatcher().addClient(session);
			
			Message2 reply = mArp.clone();
			reply.addParam("r", String.valueOf(counter.getCount()));

			// Only a count of 0 adds "id" and "l" to the reply, with "l" being "1" while the owner
			// session is closing, and sends it the block message.
			if (counter.getCount() == 0) {
				ChatSession serverSession = counter.getOwner();
				reply.addParam("id", serverSession.getSessionId());
				reply.addParam("l", serverSession.isClosing() ? "1" : "0");
				serverSession.sendBlock();
			}
			user.getMessageListener().write2(reply);
		}
	}
}
