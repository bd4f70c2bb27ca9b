package unnamed;

/**
 * This handler processes a request for the group given by 'gid' and replies with the result code
 * 'r' (0 on success, 1 on failure, 2 on error).
 */
public final class GroupJoinHandler2 extends AbstractRequestHandler {
    /**
     * A single shared instance; the private constructor allows no other. Any state must therefore
     * live in locals, not fields.
     */
    private static final GroupJoinHandler2 instance =
        new GroupJoinHandler2();

    /**
     * Retrieve the handler instance stored in member variable.
     *
     * @return The handler instance.
     */
    public static GroupJoinHandler2 getInstance() {
        return instance;
    }

    private GroupJoinHandler2() {
    }

    /**
     * {@inheritDoc}
     */
    public final void handle(final ProtocolSession session, final Object message) {
        Message2 request = (Message2) message;
        Session2 member = findUser(session, message);
        if (member == null) {
            return;
        }
        // A member with an empty token gets no reply at all.
        if (member.isTokenEmpty()) {
            return;
        }
        if (!member.isLoggedIn()) {
            ClientModes.onDisconnect(session);
            return;
        }

        Message2 group;
        // Starts at 2, so a bindings object that is not ready is reported the same way as an
        // exception.
        int r = 2;

        try {
            ChatGroup chatGroup = member.getContext();
            LocalConfig bgr = chatGroup.getBindings();
            if (bgr.isEnabled()) {
                ContactInfo ci = new ContactInfo();
                ci.setTitle(member.getName());
                ClientState bp = member.getAccountState();
                String tmpStr = request.getParam("gid").getValue().trim();

                // The trimmed 'gid' is removed. Only a successful removal sets the counter to 2.
                if ((bp.removeFriendGroup(tmpStr))) {
                    bp.setCounter(2);
                    r = 0;
                } else {
                    r = 1;
                }
            }
        } catch (Exception e) {
            r = 2;
        }

        // Once past the login check, a reply is always sent: the request echoed with 'r' added.
        group = request.clone();

        group.addParam("r", String.valueOf(r));

        member.getMessageListener().write2(group);
    }

}
