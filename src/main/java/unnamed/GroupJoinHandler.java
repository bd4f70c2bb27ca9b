package unnamed;

/**
 * Handles a client request to add a friend group.
 */
public final class GroupJoinHandler extends AbstractRequestHandler
{
  /**
   * Stateless singleton; the private constructor keeps INSTANCE the only instance.
   */
  private static final GroupJoinHandler INSTANCE = new GroupJoinHandler();

  public static GroupJoinHandler getInstance() {
    return INSTANCE;
  }

  private GroupJoinHandler()
  {}

  /**
   * Adds the requested friend group and replies with the result code.
   */
  public final void handle(ProtocolSession protocolSession, Object message)
  {

    Message2 mm = (Message2) message;
    // A missing session or empty token ends handling with no reply; a session not logged in is
    // disconnected.
    Session2 session = this.findUser(protocolSession, message);

    // Check that session is valid
    if ((session == null) || session.isTokenEmpty())
    {
      return;
    }
    if (!session.isLoggedIn())
    {
      ClientModes.onDisconnect(protocolSession);

      return;
    }
    ChatGroup group = null;
    // Reply codes in "r": 0 added, 1 addFriendGroup refused, 2 feature disabled or any exception.
    int result = 0;

    try
    {
      group = session.getContext();
      if (group.getBindings().isEnabled())
      {
        ContactInfo info = new ContactInfo();
        info.setTitle(session.getName());

        ClientState state = session.getAccountState();
        // The gid is trimmed, so ids differing only in surrounding spaces count as the same.
        String gid = mm.getParam("gid").getValue().trim();
        if (!state.addFriendGroup(gid))
        {
          //Create failed
          result = 1;
        }
        else
        {
          state.setCounter(2);

          result = 0;
        }

      } // End if function

      // Function not enabled
      else
      {
        result = 2;
      }
    }
    catch (Exception ex)
    {
      result = 2;
    }

    mm = (Message2) mm.clone();
    mm.addParam("r", String.valueOf(result));
    session.getMessageListener().write2(mm);

  }
}
