/*
 * Callback for a login check against an authentication URL. processResponse lets the base class
 * parse the reply and turns result 0 into 5 for an admin name with a non-empty URL. onResult may
 * retry under a generated name up to two times, using the same handler and its counter. Results 0
 * and 5 register the client with the group, or with the server link in server-link mode. A
 * successful registration logs the connection in and hands off to a UserDataCallback. Every other
 * outcome ends in sendLoginResult with the final code.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicInteger;

import com.alsara.jchat.JChatServerConfig;

public final class LoginResponseHandler extends AuthUrlCallback {

    private String username;

    private Message2 requestXml;

    private boolean notifyOnSuccess;

    /**
     * Shared across retries because the same handler is passed to submit again.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);

    private LoginHandler owner;

    public LoginResponseHandler(final LoginHandler parent, final Session2 s, final String name,
            final String url, final boolean notify, final Message2 xml) {
        super(s, url);
        owner = parent;
        username = name;
        notifyOnSuccess = notify;
        requestXml = xml;
    }

    @Override
    public final ConfigState processResponse(final byte[] response, final String moduleName, final String className, final ConfigState cs)
            throws UnsupportedEncodingException {
    	ConfigState result = super.processResponse(response, moduleName, className, cs);
        // A 0 result for an admin with a non-empty url becomes 5, which later marks the
        // connection as admin and gives it an admin profile.
        if ((result.getCount() == 0) && (connection.getContext().isAdmin(username))
                && (url.length() > 0)) {
            result.setCount(5);
        }
        return result;
    }

    public final void onResult(final ConfigState cs, final Exception e) {
        ChatGroup group = connection.getContext();
        if (cs.isEnabled()) {
            if ((cs.getCount() == 0) || (cs.getCount() == 5)
                    || (cs.getCount() == 1) || (cs.getCount() == 2)) {
                // For an enabled result with code 0, 5, 1 or 2: the first and second such results
                // retry, giving counts 1 and 2. The third gives count 3 and turns the code into 3,
                // which is then sent as the login result.
                int count = retryCount.incrementAndGet();
                if (count < 3) {
                    username = ChatGroup.generateName(username);
                    // If the generated name is empty, no retry is made and the result is handled
                    // below with that empty name.
                    if (username.length() > 0) {
                        ChatRoom2 room = LoginHandler.findRoom(group, connection);
                        group.getServerLink().submit(null, username, url, notifyOnSuccess, group, room,
                        		connection, true, this);
                        return;
                    }
                } else {
                    cs.setCount(3);
                }
            } else if (cs.getCount() == 4) {
                cs.setCount(0);
            }
        }

        if ((cs.getCount() == 0) || (cs.getCount() == 5)) {
            String avatar = "";
            int clientStatus = 0;
            // A missing avatar gives an empty string; a missing or unparsable "st" gives status 0.
            if (requestXml.getParam("avatar") != null) {
                avatar = requestXml.getParam("avatar").getValue();
            }
            try {
                if (requestXml.getParam("st") != null) {
                    clientStatus = Integer.parseInt(requestXml.getParam("st").getValue());
                }
            } catch (final Exception e2) {
                clientStatus = 0;
            }

            MediaItem client = new MediaItem(group.getId(), username, username, avatar,
                    connection.getClientName(), connection.getChatMode(), JChatServerConfig
                            .getServerSettings().getCounter(), group.getConfig().getTags(), connection
                            .getCodecValue(), connection.getCodecAltValue(), connection
                            .getCipherKey());
            boolean loginResult = false;
            // Server-link connections always count as registered; others depend on whether the
            // group accepts the client.
            if (connection.getChatMode() == JChatServerConfig.SERVER_LINK_MODE) {
                group.getServerLink().addUserLoginSession(client);
                loginResult = true;
            } else {
                loginResult = group.addClient(client);
            }
            if (loginResult) {
                UserStatusSender.sendUserStatus(client, group.getGroupName(), 0);
                connection.login(username, url);
                connection.setPendingMessage(client);
                connection.rebuildNodes();
                connection.setAvatar(avatar);
                connection.setChannel(cs.getText());
                connection.setStatus(clientStatus);
                // Result 5 marks the connection as admin. It gets the superadmin profile for an
                // edition-3 super admin, for an unknown admin, or when the role lookup throws.
                if (cs.getCount() == 5) {
                    connection.grantAdmin(true);
                    if (JChatServerConfig.getLicense().getFeatures().getEdition() == 3
                            && JChatServerConfig.isSuperAdmin(connection.getName())) {
                        connection.setProfile(group.getExtras().get("superadmin"));
                    } else {
                        AccountCredentials admin = group.findAdmin(connection.getName());
                        if (admin == null) {
                            connection.setProfile(group.getExtras().get("superadmin"));
                        } else {
                            try {
                                connection.setProfile(group.getExtras().get(admin.getRole()));
                            } catch (final Exception e1) {
                                connection.setProfile(group.getExtras().get("superadmin"));
                            }
                        }
                    }
                    group.addPending(connection);
                }

                UserDataCallback cb = new UserDataCallback(owner, connection, username, url,
                        notifyOnSuccess, requestXml);
                // The return skips sendLoginResult; the login continues in the callback given to
                // requestConnect.
                connection.requestConnect(cb);
                return;
            } else {
                // The client was not registered, so login fails with code 3.
                cs.setCount(3);
            }
        }
        LoginHandler.sendLoginResult(group, connection, cs.getCount());
    }

}
