/*
 * Replies to a logged-in user with an "RQUGP" message describing their own profile, built by the
 * group's extras. Unknown sessions are ignored and logged-out ones are disconnected.
 */
package unnamed;

public final class GetUserInfoHandler extends AbstractRequestHandler
{
    public final void handle(ProtocolSession session,
                                               Object message)
    {
        final Session2 user;
        if ((user = findUser(session, message)) == null)
        {
            return;
        }

        if (!user.isLoggedIn())
        {
            ClientModes.onDisconnect(session);
            return;
        }

        final ChatGroup group = user.getContext();

        final Message2 response = group.getExtras().buildProfileMessage("RQUGP", user.getProfile());

        ProtocolSession listener = user.getMessageListener();
        listener.write2(response);
    }
}
