package unnamed;

/**
 * Handle incoming Room Config Settings commands from the client and produce an
 * appropriate response.
 */
public final class ChatRoomEditHandler extends AbstractRequestHandler {

    /**
     * Create a handler for handling Room Configuration Requests.
     */
    public ChatRoomEditHandler(){
    }

    /**
     * Receive Room Config request and send response to the client.
     *
     * @param session      client connection.
     * @param msg          Room Config request.
     */
    public final void handle(ProtocolSession session, Object msg) {
        Message2 clientInput = (Message2)msg;
        // An unknown user gets no reply.
        Session2 user = findUser(session,msg);
        if(user==null)return;
        ChatGroup hall = user.getContext();
        // A clone is passed on, so the original request object is not the one handed to
        // writeHostSettings.
        Message2 uo = clientInput.clone();
        
        Message2 msgDel = RoomConfigXml.writeHostSettings(uo,hall.getMatcher());
        user.getMessageListener().send(msgDel);
    }

}
