/*
 * Answers a user lookup request in one of two ways. A user in the modeUrl chat mode with the
 * list-users permission gets a page of their menu items, optionally after a LIKE-pattern profile
 * search whose results are stored as their contacts. Anyone else gets at most one exact-name match
 * from the current room. The single instance is reached through getInstance.
 */
package unnamed;

import com.alsara.jchat.JChatServerConfig;

public final class RunCommand extends LikePatternBuilder {

    private static final RunCommand INSTANCE = new RunCommand();

    public static RunCommand getInstance() {
        return INSTANCE;
    }

    private RunCommand() {
        super();
    }

    public final void handle(ProtocolSession connection, Object message) {
        Message2 msg = (Message2) message;
        Session2 user;
        if ((user = findUser(connection, message)) == null) {
            return;
        }
        ChatGroup room = user.getContext();
        if (user.getChatMode() == JChatServerConfig.modeUrl && user.getProfile().getPermissions().canListUsers()) {
            // Page size defaults to 15 and page number to 0; a non-numeric rpp or pn makes
            // Integer.parseInt throw out of handle.
            int rpp = 15;
            int pn = 0;
            if (msg.getParam("rpp") != null) {
                rpp = Integer.parseInt(msg.getParam("rpp").getValue());
            }
            if (msg.getParam("pn") != null) {
                pn = Integer.parseInt(msg.getParam("pn").getValue());
            }
            if (msg.getParam("run") != null) {
                String key = toLikePattern(msg.getParam("run").getValue());
                user.setContacts(room.getServerLink().searchUserProfiles(key));
            }
            ClientState[] ids = user.getMenuItems();
            // The paging values echoed to the client are read back from the Pager rather than from
            // rpp and pn, and the loop runs over the Pager's start and end indexes.
            Pager pager = new Pager(this, ids.length, rpp, pn);
            Message2 event = msg.clone();
            event.addParam("rpp", String.valueOf(pager.getPageSize()));
            event.addParam("pn", String.valueOf(pager.getPageIndex()));
            event.addParam("tpn", String.valueOf(pager.getPageCount()));
            event.addParam("trn", String.valueOf(pager.getItemCount()));
            for (int i = pager.getStartIndex(); i < pager.getEndIndex(); i++) {
                ClientState id = ids[i];
                Message2 msgNode = new Message2("u");
                msgNode.addParam("un", id.getExtra());
                msgNode.addChild(id.buildUpEvent(false));
                event.addChild(msgNode);
            }
            user.getMessageListener().write2(event);
            return;
        }
        // On this path run is required, and a name with no member in the room yields a reply with
        // no u child.
        String key = msg.getParam("run").getValue();
        Message2 event = msg.clone();
        Session2 peer = room.findMemberByName(key);
        if (peer != null) {
            Message2 msgNode = new Message2("u");
            msgNode.addParam("un", key);
            msgNode.addChild(peer.getAccountState().buildUpEvent(false));
            event.addChild(msgNode);
        }
        user.getMessageListener().write2(event);
    }

}
