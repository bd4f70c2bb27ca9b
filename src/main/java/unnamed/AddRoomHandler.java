package unnamed;

import java.util.UUID;

import com.alsara.jchat.JChatServerConfig;

/**
 * <p>
 * Creates a <code>ChatRoom</code> and saves the data.
 * </p>
 */
public final class AddRoomHandler extends AbstractRequestHandler {

    /** Constant containing all the messages for server response to client. **/
    private static String[] resultMessages = new String[] { "ADDROOM_SUCCESS",
            "ADDROOM_NOT_PERMISSION", "ADDROOM_ERROR" };

    /**
     * <p>
     * Holds an instance of <code>AddRoomHandler</code>
     * </p>
     */
    private static final AddRoomHandler INSTANCE = 
    	new AddRoomHandler();

    /**
     * <p>
     * Returns the singleton instance of <code>AddRoomHandler</code>
     * class.
     * </p>
     * @return an instance of <code>AddRoomHandler</code>
     */
    public static AddRoomHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Constructor for AddRoomHandler.
     */
    private AddRoomHandler() {
        super();
    }

    public final void handle(final ProtocolSession conn, final Object obj) {
        final Message2 data = (Message2) obj;
        final Session2 user = findUser(conn, obj);
        if (user == null) {
            return;
        }

        if (!(user.isLoggedIn())) {
            ClientModes.onDisconnect(conn);
            return;
        }

        final ChatGroup group = user.getContext();
        ChatRoom2 room = null;
        // Starts at 2, so a failure in createRoom or initRoom reports ADDROOM_ERROR. The value
        // indexes resultMessages: 0 success, 1 no permission, 2 error.
        int errorId = 2;
        final Message2 response = new Message2("AddRoom");

        if (!(user.getProfile().getPermissions().canAddRoom())) {
            errorId = 1;
        } else if (((room = createRoom(group, data)) != null)
                && initRoom(group, room)) {            
            // The room id is replaced by the server-link number, even when the request carried
            // "roomid". It is set before addRoom because the group stores the room under this id.
            room.setRoomId(String.valueOf(fetchRoomNumber(group, room)));
            group.addRoom(room.getRoomId(), room);
            response.addParam("id", room.getRoomId());
            response.addChild(room.buildRoomElement("room", user.getChatMode()));
            registerRoomEvents(group, room);
            errorId = 0;
        }
        response.addParam("result", String.valueOf(errorId));
        user.getMessageListener().send(response);
        group.log(user.getName() + "[ip: " + user.getClientName()
                + "] add room -- " + resultMessages[errorId]);
    }

    /**
     * <p>
     * Creates a new <code>ChatRoom</code> from an existing group and
     * message instance; return the <code>ChatRoom</code> instance if
     * creating successfully; otherwise, return <code>null</code>.
     * </p>
     * @param group group of the user.
     * @param msg message containing the information of the newly created
     *            room.
     * @return an instance of created <code>ChatRoom2</code>, or null
     *         if creation fails.
     */
    public static ChatRoom2 createRoom(final ChatGroup group, final Message2 msg) {
        // Any exception returns null, so no partly built room is kept. This covers a missing
        // "name", a non-numeric "max", "st" or "seq", or a child lacking the param read from it.
        ChatRoom2 room = null;
        try {
            room = ChatRoomFactory.create(group);
            room.setName(msg.getParam("name").getValue());
            if (msg.getParam("roomid") != null) {
                room.setRoomId(msg.getParam("roomid").getValue());
            }
            if (msg.getParam("desc") != null) {
                room.setDesc(msg.getParam("desc").getValue());
            }
            if (msg.getParam("max") != null) {
                room.setMaxUsers(Integer.parseInt(msg.getParam("max").getValue()));
            }
            if (msg.getParam("owner") != null) {
                room.setOwner(msg.getParam("owner").getValue());
            }            
            if (msg.getParam("pwd") != null) {
                room.setPassword(msg.getParam("pwd").getValue());
            }
            if (msg.getParam("member") != null) {
                // "member" counts only on an exact "true". "passallmessage" ignores case, and "en"
                // expects "1".
                room.setMemberOnly(msg.getParam("member").getValue().equals("true"));
            }
            if (msg.getParam("speaker") != null) {
                room.setSpeakerNames(msg.getParam("speaker").getValue());
            }
            if (msg.getParam("passallmessage") != null) {
                room.setPassAllMessage(msg.getParam("passallmessage").getValue().equalsIgnoreCase("true"));
            }
            if (msg.getParam("en") != null) {
                room.setOpen(msg.getParam("en").getValue().equalsIgnoreCase("1"));
            }
            if (msg.getParam("st") != null) {
                room.setStatus(Integer.parseInt(msg.getParam("st").getValue()));
            }
            if (msg.getParam("wm") != null) {
                room.setWelcomeMessage(msg.getParam("wm").getValue());
            }
            if (msg.getParam("seq") != null) {
                room.setSequence(Long.parseLong(msg.getParam("seq").getValue()));
            }
            if (msg.getParam("acsurl") != null) {
                // The ACS url is stored with surrounding whitespace trimmed.
                room.setAcsUrl(msg.getParam("acsurl").getValue().trim());
            }
            Message2 childMsg = msg.getChild("audio");
            if(childMsg != null){
            	room.setAudioEnabled(childMsg.getParam("enable").getValue().equals("1"));
            }
            childMsg = msg.getChild("video");
            if(childMsg != null){
            	room.setVideoEnabled(childMsg.getParam("enable").getValue().equals("1"));
            }
            childMsg = msg.getChild("wb");
            if(childMsg != null){
            	room.setWhiteboardEnabled(childMsg.getParam("enable").getValue().equals("1"));
            }
            childMsg = msg.getChild("roomOpen");
            if (childMsg != null) {
                // If validation throws, the whole room is discarded, because this runs inside the
                // try.
                ScheduleChecker.validate(childMsg);
                room.getExtensionHandler().loadRanges(childMsg);
            }
            childMsg = msg.getChild("m");
            if (childMsg != null) {
                room.getMediaHandler().load(childMsg);
            }
            childMsg = msg.getChild("rm");
            if (childMsg != null) {
                room.getListHandler().loadConfig(childMsg);
            }
            childMsg = msg.getChild("vacr");
            if (childMsg != null) {
                boolean enabled = childMsg.getParam("e").getValue()
                        .equalsIgnoreCase("1");
                String background = childMsg.getParam("bg").getValue();
                room.getVacrHandler().setEnabled(enabled);
                room.getVacrHandler().setBackground(background);
            }
            childMsg = msg.getChild("rlh");
            if (childMsg != null) {
                room.setTicketPool(RoomConfigXml.parseRoomLhif(childMsg));            
            }        
            childMsg = msg.getChild("gm");
            if (childMsg != null) {
                boolean enabled = childMsg.getParam("e").getValue()
                        .equalsIgnoreCase("1");
                room.getGameMode().setEnabled(enabled);
            }
            childMsg = msg.getChild("ls");
            if (childMsg != null) {
                boolean enabled = childMsg.getParam("e").getValue()
                        .equalsIgnoreCase("1");
                String talkPms = childMsg.getParam("tlkpms").getValue();
                room.getLiveSettings().setEnabled(enabled);
                room.getLiveSettings().setTalkPms(talkPms);
            }
        } catch (final Exception e) {
            return null;
        }
        return room;
    }

    /**
     * <p>
     * Initializes the created room, sets its creation time and a new
     * topic and adds it to the server link of the group. If the page
     * size of the group is greater than one, recording is turned off and
     * the join time is set to zero; otherwise, recording is turned on.
     * </p>
     * @param group group of the user who requested adding room.
     * @param room newly created room.
     * @return <code>true</code> if adding room successfully;
     *         <code>false</code> otherwise.
     */
    public static boolean initRoom(final ChatGroup group, final ChatRoom2 room) {
        // With recording on, creation time and join time share this one timestamp.
        final long date = System.currentTimeMillis();
        room.setCreateTime(date);
        // A random topic, which fetchRoomNumber later uses to ask the server link for the room
        // number.
        room.setTopic(UUID.randomUUID().toString());        
        // When the page size is above 1, access rules from "rlh" are kept. Otherwise the server
        // settings overwrite them.
        if (group.getDefaultPolicy().getRoomInfo().getPageSize() > 1) {
            room.setJoinTime(0L);
            room.setRecording(false);
        } else {
            room.setRecording(true);
            room.setJoinTime(date);
            room.setAccessRules(JChatServerConfig.getServerSettings());            
        }

        // A false result from the server link leaves the room out of the group and makes the
        // handler report an error.
        return group.getServerLink().addRoom(room);
    }
    
    /**
     * Returns the first non-zero room id the server link gives for the room topic. It asks again on
     * the calling thread with no pause and no limit.
     */
    public static long fetchRoomNumber(final ChatGroup group, final ChatRoom2 room) {
        long value = 0;
        // retries until the server link hands out a non-zero room id
        while ((value = group.getServerLink().getRoomId(room.getTopic())) == 0);
        return value;
    }
    
    /**
     * Registers the server-link-mode NewRoom element and unregisters the standard-mode one, in
     * that order, both with true.
     */
    public static void registerRoomEvents(final ChatGroup group, final ChatRoom2 room) {
    	Message2 msg = room.buildRoomElement("NewRoom", JChatServerConfig.SERVER_LINK_MODE);
        group.broadcaster.sendToAdmins(msg, true);
        msg = room.buildRoomElement("NewRoom", JChatServerConfig.STANDARD_MODE);
        group.broadcaster.sendToNonAdmins(msg, true);
    }

}
