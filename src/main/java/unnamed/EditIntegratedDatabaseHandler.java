/*
 * Handles a logged-in user's request to change how a chat group reaches an external user database,
 * with the kind of change chosen by the numeric "m" parameter. Mode 4 stores a URL and charset
 * taken from the first child node of the request. Modes 1, 2, 3 and 5 build a connection-pool
 * settings object and create a new pool, which replaces the group's previous pool only if it
 * initialises and validates. On success the mode, and for mode 4 the URL, are written into the
 * group's configuration and saved, and a room update is dispatched. Each request that passes the
 * login and permission checks gets a reply and a group log entry.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;

import com.alsara.jchat.JChatServerConfig;

public class EditIntegratedDatabaseHandler extends AbstractRequestHandler {
    private static final Logger LOGGER = Logger.
                                         getLogger(EditIntegratedDatabaseHandler.
        class);

    /**
     * Indexed directly by resultCode, so result codes must stay 0 or 1.
     */
    private static String[] RESULT_MESSAGES = {"EDIT_IDB_SUCCESS",
                                              "EDIT_IDB_ERROR"};

    public final void handle(ProtocolSession cmdObj, Object data) {
        Message2 commandMsg = (Message2) data;
        // Without a session the request is dropped. A user who is not logged in is passed to
        // ClientModes.onDisconnect and gets no reply.
        Session2 user = findUser(cmdObj, data);
        if (user == null) {
            return;
        } else if (!user.isLoggedIn()) {
            ClientModes.onDisconnect(cmdObj);
            return;
        }
        ChatGroup group = user.getContext();
        String account = user.getName();
        PermissionFlags isOnline_ = user.getProfile().getSettings();
        boolean isOnline = isOnline_.isAllowed();
        // A denied user only produces a warning; no response is written.
        if (!isOnline) {
            LOGGER.warn("Edit integrated database , no permission - " +
                        account);
            return;
        }
        int mode = 0;
        try {
            // A missing or non-numeric "m" becomes -1. Like 6 or any other unlisted value, it
            // reaches the pool branch with settings still null, so the first call on it throws and
            // the catch sets result 1.
            mode = Integer.parseInt(commandMsg.getParam("m").getValue());
        } catch (Exception ex) {
            mode = -1;
        }
        // 0 = success, 1 = error
        int resultCode = 0;
        if (mode == 0) {
            // no database settings to apply
        }
        else if (mode == 4) {
            try {
                List list = commandMsg.getChildren();
                Message2 node = (Message2) list.get(0);
                String encoding = "UTF-8";
                if (node.getParam("charset") != null) {
                    encoding = node.getParam("charset").
                               getValue();
                } else {
                    // With no charset given, UTF-8 is used and written back onto the request node.
                    node.addParam("charset", encoding);
                }
                String url_ = node.getValue().trim();
                // A URL that is blank after trimming gives result 1 and leaves the group
                // untouched.
                if (url_.length() > 0) {
                    // fails on an unsupported charset name
                    Charset.forName(encoding);
                    // Banner and encoding are set only after the charset check, so a bad charset
                    // name leaves both unchanged.
                    group.setBanner(url_);
                    group.setEncoding(encoding);
                } else {
                    resultCode = 1;
                }
            } catch (Exception ex) {
                resultCode = 1;
            }
        } else {
            AbstractConnectionPool settings = null;
            if (mode == 1) {
                settings = new MySqlDatabaseSettings(group.getServerLink());
            } else if (mode == 2) {
                settings = new OracleDbSettings(group.getServerLink());
            } else if (mode == 3) {
                settings = new DatabaseConfig2(group.getServerLink());
            } else if (mode == 5) {
                settings = new DatabaseConfig(group.getServerLink());
            }
            String groupname = group.getGroupName();
            // The random UUID suffix gives each new pool its own user-table name, e.g. group
            // "sales" becomes "sales-" followed by a fresh UUID.
            groupname = groupname + "-" + UUID.randomUUID().toString();
            try {
                Message2 node = (Message2) (commandMsg.
                                                     getChildren()).
                                              get(0);
                settings.setUserTable(groupname);
                settings.configure(node);
                DatabasePool pool = DatabasePoolFactory.
                                         createPool(settings);
                // The old pool is shut down only after the new one initialises and the node
                // validates. Otherwise the new pool is shut down and the group keeps its current
                // pool.
                boolean created = pool.initialize(true);
                if (created && settings.isValid(node)) {
                    DatabasePool old = DatabasePoolFactory.getGroupPool(group);
                    if (old != null) {
                        old.shutdown();
                    }
                    DatabasePoolFactory.setGroupPool(group, pool);
                } else {
                    pool.shutdown();
                    resultCode = 1;
                }
            } catch (Exception ex) {
                resultCode = 1;
            }
        }
        if (resultCode == 0) {
            // The mode change and the configuration rewrite are done while holding the group's
            // member lock.
            synchronized (group.getMemberLock()) {
                group.setMode(mode);
                Message2 groupProperties = group.getMailer().loadConfig(true);
                Message2 integratedDatabase = groupProperties.getChild(
                    "integrated-other-database");
                // The mode is looked up as a string key, e.g. mode 1 uses key "1".
                integratedDatabase.setValue(((String) JChatServerConfig.
                                             databaseTypes.get(
                                                 String.valueOf(mode))).
                                            toString());
                if (mode == 4) {
                    Message2 nodeURL = groupProperties.getChild("auth-url");
                    nodeURL.addParam("charset", group.getEncoding());
                    nodeURL.setValue(group.getBanner());
                }
                Message2 output_ = group.getMailer().loadConfig(true);
                group.getMailer().save(output_);
            }
        }
        Message2 responseCommand = commandMsg.clone();
        // The reply is the request echoed back with a "result" parameter of 0 or 1.
        responseCommand.addParam("result", String.valueOf(resultCode));
        if (resultCode == 0) {
            // Only successful edits are announced to the group as a room update.
            Message2 notify = CommandDispatcher.buildRoomUpdate(group.
                    getGroupName(), responseCommand);
            JChatServerConfig.getHandler().onEvent(notify);
        }
        user.getMessageListener().write2(responseCommand);
        group.log(user.getName() + "[ip: " +
                  user.getClientName() +
                  "] edit integrated database mode -- " +
                  String.valueOf(JChatServerConfig.databaseTypes.get(String
                  .valueOf(mode))) + " -- " +
                  RESULT_MESSAGES[resultCode]);
    }
}
