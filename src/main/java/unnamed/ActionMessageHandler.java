/*
 * Ends a user's session in response to a message. A message with no matching user is ignored, and
 * a sender who is not logged in is handed to ClientModes.onDisconnect. For a logged-in user, event
 * 2 is logged through its group's router before disconnect(false) runs.
 */
package unnamed;

import org.apache.log4j.Logger;

public class ActionMessageHandler extends AbstractRequestHandler {

    private static final Logger logger = Logger.getLogger(ActionMessageHandler.class);

    public final void handle(ProtocolSession protocolSession, Object messageObject) {
        Session2 actionPrincipal;
        if ((actionPrincipal = findUser(protocolSession, messageObject)) == null) {
            return;
        }
        if (!actionPrincipal.isLoggedIn()) {
            ClientModes.onDisconnect(protocolSession);
            return;
        }
        ChatGroup chatGroup;
        (chatGroup = actionPrincipal.getContext()).router
                .logEvent(actionPrincipal, 2);
        actionPrincipal.disconnect(false);

    }
}
