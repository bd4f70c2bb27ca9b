/*
 * Handles a bot's login message. The t and a parameters find the bot's ChatSession, and an online
 * session is bound to the channel on its first login. A login without an r parameter gets back a
 * copy of the message listing every group with its language data. The reply carries status r, 0
 * for that listing and 1 otherwise. Below license levels 2 and 3, the status is also broadcast
 * through the first group as an LB message.
 */
package unnamed;

import org.apache.log4j.Logger;

public class LoginMessageHandler implements ActionHandler {

    private final Logger logger = Logger.getLogger(LoginMessageHandler.class);

    @Override
    public final void handle(ProtocolSession channel, Object messageObj) {
        // Stays 1 unless an online session passes every channel check and the message has no r
        // parameter. An offline session therefore gets r=1 with no channel checks.
        int loginStatus = 1;
        Message2 message = (Message2) messageObj;
        // A non-numeric t makes parseInt throw NumberFormatException before any reply is written.
        int type = Integer.parseInt(message.getParam("t").getValue());
        String authToken = message.getParam("a").getValue();

        ChatSession botSession = com.alsara.jchat.JChatServerConfig.getDispatcher().findByIdAndName(type, authToken);
        Message2 reply = message.clone();
        if (botSession != null) {
            if (botSession.isOnline()) {
                // Closing here returns, so the steps below do not run for this channel.
                if (!com.alsara.jchat.JChatServerConfig.isServerAddress(channel)) {
                    channel.close(0);
                    return;
                }
                // A session's first login claims a pending slot from ConnectionLimiter.sessions; a
                // channel without a slot is logged and closed rather than bound.
                if (botSession.getChannel() == null) {
                    if (ConnectionLimiter.sessions.remove(channel) == null) {
                        com.alsara.core.util.TaskExecutor.getInstance().execute(new com.alsara.core.util.DelayLoggerTask(new com.alsara.core.util.LogSource(logger), "Invalid bot message -- login, connection close", 0));
                        channel.close(0);
                        return;
                    }
                    // The attachment is the underlying session id as a Long, set before the bot
                    // session takes this channel.
                    channel.setAttachment(Long.valueOf(channel.getSession().getId()));
                    botSession.setChannel(channel);
                }
                // Once bound, a login from any other channel is refused and that channel closed,
                // so each bot session keeps one channel.
                if (!botSession.getChannel().equals(channel)) {
                    com.alsara.core.util.TaskExecutor.getInstance().execute(new com.alsara.core.util.DelayLoggerTask(new com.alsara.core.util.LogSource(logger), "Invalid bot message -- login, connection close", 0));
                    channel.close(0);
                    return;
                }
                if (message.getParam("r") == null) {
                    botSession.markClosing();
                    ChatGroup[] groups = ChatGroup.getAllGroups();
                    int groupCount = groups.length;
                    for (int i = 0; i < groupCount; ++i) {
                        Message2 languageNode;
                        Message2 group;
                        ChatGroup chatGroup = groups[i];
                        (group = new Message2("g")).addParam("gpn", chatGroup.getGroupName());
                        String language = chatGroup.getRoomStore().getLanguage();
                        // A group language of "*" is reported and looked up as "en".
                        if (language.equals("*")) {
                            language = "en";
                        }
                        group.addParam("lt", language);
                        (languageNode = new Message2("lang")).addChild(chatGroup.getIdFactory().createElement(3, language, true));
                        group.addChild(languageNode);
                        reply.addChild(group);
                    }
                    if (ChatGroup.getGroup("default") == null) {
                        // No group named "default": add one built from the first group's language data.
                        ChatGroup firstGroup = groups[0];
                        Message2 group;
                        Message2 languageNode;
                        (group = new Message2("g")).addParam("gpn", "default");
                        group.addParam("lt", "en");
                        (languageNode = new Message2("lang")).addChild(firstGroup.getIdFactory().createElement(3, "en", true));
                        group.addChild(languageNode);
                        reply.addChild(group);
                    }
                    // Status 0 is reported only here, after the full group list has been added.
                    loginStatus = 0;
                } else {
                    loginStatus = 1;
                }
            }
            reply.addParam("r", String.valueOf(loginStatus));
            channel.write2(reply);
            // Runs for license levels other than 2 and 3 and sends to everyone in the first group
            // from getAllGroups, with the same token and status as the reply.
            if (com.alsara.jchat.JChatServerConfig.getLicense().getInfo().getLevel() != 3
                    && com.alsara.jchat.JChatServerConfig.getLicense().getInfo().getLevel() != 2) {
                ChatGroup.getAllGroups()[0].broadcaster.sendToAll(buildLoginReply(authToken, loginStatus), true);
            }
        } else {
            // When no bot session matches, no reply is written and the channel stays open.
            com.alsara.core.util.TaskExecutor.getInstance().execute(new com.alsara.core.util.DelayLoggerTask(new com.alsara.core.util.LogSource(logger), "Invalid bot message -- login, connection close", 0));
        }
    }

    /**
     * Builds an LB message with the token as a and the status as r; handle uses it for the license
     * broadcast.
     */
    public static Message2 buildLoginReply(String authToken, int result) {
        Message2 loginReply;
        (loginReply = new Message2("LB")).addParam("a", authToken);
        loginReply.addParam("r", String.valueOf(result));
        return loginReply;
    }
}
