/*
 * Holds shared, prebuilt "d" messages, each with an "m" mode number set once in the static block,
 * and the common routine that tears down a client connection. Request handlers call onDisconnect
 * when a session is not logged in.
 */
package unnamed;

import com.alsara.jchat.JChatServerConfig;

public final class ClientModes {
    /**
     * These are mutable static instances shared by all callers; the static block below sets their
     * "m" values.
     */
    public static Message2 modeOne = new Message2("d");
    public static Message2 modeTwo = new Message2("d");
    public static Message2 modeThree = new Message2("d");
    public static Message2 modeFour = new Message2("d");
    public static Message2 modeFive = new Message2("d");
    public static Message2 modeSix = new Message2("d");
    public static Message2 modeSeven = new Message2("d");
    public static Message2 modeTen = new Message2("d");
    public static Message2 modeEleven = new Message2("d");
    public static Message2 modeTwelve = new Message2("d");
    public static Message2 modeThirteen = new Message2("d");
    public static Message2 modeFourteen = new Message2("d");
    public static Message2 modeFifteen = new Message2("d");
    public static Message2 modeSixteen = new Message2("d");
    public static Message2 modeSeventeen = new Message2("d");
    /**
     * Carries the same "m" value as modeFour, plus an extra "tp" param set to 1.
     */
    public static Message2 typedModeFour = new Message2("d");
    public static Message2 modeEighteen = new Message2("d");
    public static Message2 modeNineteen = new Message2("d");
    static {
        modeOne.addParam("m", String.valueOf(1));
        modeTwo.addParam("m", String.valueOf(2));
        modeThree.addParam("m", String.valueOf(3));
        modeFour.addParam("m", String.valueOf(4));
        modeFive.addParam("m", String.valueOf(5));
        modeSix.addParam("m", String.valueOf(6));
        modeSeven.addParam("m", String.valueOf(7));
        modeTen.addParam("m", String.valueOf(10));
        modeEleven.addParam("m", String.valueOf(11));
        modeTwelve.addParam("m", String.valueOf(12));
        modeThirteen.addParam("m", String.valueOf(13));
        modeFourteen.addParam("m", String.valueOf(14));
        modeFifteen.addParam("m", String.valueOf(15));
        modeSixteen.addParam("m", String.valueOf(16));
        modeSeventeen.addParam("m", String.valueOf(17));
        typedModeFour.addParam("m", String.valueOf(4));
        typedModeFour.addParam("tp", String.valueOf(1));
        modeEighteen.addParam("m", String.valueOf(18));
        modeNineteen.addParam("m", String.valueOf(19));
    }
    
	/**
	 * Looks the user up through the connection's attachment. If no user is found, it closes every
	 * dispatcher client bound to this connection and drops the connection from the pending set.
	 * Otherwise it disconnects the user and unregisters the attachment. In both cases the
	 * connection itself is closed at the end.
	 */
	public static void onDisconnect(ProtocolSession session) {
		try {
			ProtocolSession current = session;
			// With no attachment there is nothing to unregister, so only the close at the end
			// runs.
			if (current.getAttachment() != null) {
				Session2 user;
				if ((user = Session2.findSession(session.getAttachment())) == null) {
					// 没有对应用户时，关闭使用该连接的会话并移除连接
					ChatSession[] sessions = null;
					if ((sessions = JChatServerConfig.getDispatcher()
							.getClients()).length > 0) {
						for (int j = 0; j < sessions.length; j++) {
							ChatSession sess = sessions[j];
							if (sess.getChannel() != null
									&& sess.getChannel().equals(current)) {
								sess.close(true);
							}
						}
					}
					JChatServerConfig.getDispatcher()
							.removePending(current);
				} else {
					user.disconnect(true);
					Session2.unregisterSession(current.getAttachment());
				}
			}
			// The close also runs in the catch block, so the connection is closed even if the
			// teardown above throws.
			session.close(0);
		} catch (Exception e) {
			session.close(0);
		}
	}
	
}
