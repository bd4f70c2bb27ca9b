package unnamed;

/**
 * This handler looks up the entry for the type 't' and the name 'n' of a request. The request is
 * sent back, with a copy of the entry appended if one is found.
 */
public final class MessageLookupHandler extends AbstractRequestHandler {

    /**
     * Look up the requested entry and send the reply to the user.
     *
     * @param session The session which request messages comes from.
     * @param message The message from client.
     */
    public final void handle(final ProtocolSession session, final Object message) {
        Message2 request = (Message2) message;
        Session2 user = findUser(session, message);
        if (user == null) {
            return;
        }
        ChatGroup ctx = user.getContext();
        Message2 messageLI;
        // retrieve the type param.
        int t = 0;
        try {
            // Any failure reading 't' falls back to type 0.
            t = Integer.parseInt(request.getParam("t").getValue());
        } catch (Exception e) {
            t = 0;
        }
        // retrieve the 'n' param
        String n = request.getParam("n").getValue();
        // clone the request message.
        messageLI = request.clone();

        Message2 groupLI = ctx.getIdFactory().lookup(t, n, true);
        if (groupLI != null) {
            // A clone of the entry is attached, not the entry itself.
            messageLI.addChild(groupLI.clone());
        }
        // The reply is always sent, with or without the entry.
        user.getMessageListener().write2(messageLI);
    }
}
