/*
 * Changes a chat group's language for a logged-in user who has the language permission. Under the
 * group's callback lock it loads the room config, sets the language value and saves it, then
 * updates the in-memory language. The requester gets the message echoed back with a result code,
 * and the outcome is logged to the group.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

import org.apache.log4j.Logger;

public class ChangeLanguageHandler extends AbstractRequestHandler {
    private static final Logger logger = Logger.getLogger(ChangeLanguageHandler.class);
    
    /**
     * Indexed by the result code: 0 is success, 1 is error.
     */
    private static String[] RESULT_MESSAGES = new String[] {
        "CHANGE_LANG_SUCCESS",
        "CHANGE_LANG_ERROR"
    };
    
    public final void handle(ProtocolSession session, Object message) {
        Message2 gm = (Message2) message;
        Session2 user = findUser(session, message);
        if (user == null)
            return;
        
        // A session that is not logged in is torn down instead of being answered.
        if (!user.isLoggedIn()) {
            ClientModes.onDisconnect(session);
            return;
        }
        
        ChatGroup w = user.getContext();
        String username = user.getName();
        if(w == null)
            return;
        
        // 需要有修改语言权限
        if(!user.getProfile().getSettings().isLanguageAllowed()) {
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),
                    "Change language, no permission - " + username,
                    0));
            return;
        }

        // Starts as the error code and becomes 0 only when the config save succeeds and the
        // language lookup afterwards returns non-null.
        int result = 1;
        String lang = gm.getParam("l").getValue();   
        // Serializes the load-modify-save sequence so that concurrent changes to the same group's
        // config do not overwrite each other.
        synchronized(w.getCallbackLock()) {
            Message2 el = w.getRoomStore().loadConfig();
            // The new value is added as a param on the existing "language" child of the loaded
            // config.
            el.getChild("language").addParam("value", lang);
            
            if(w.getRoomStore().addConfig(el)) {
                w.getRoomStore().setLanguage(lang);
                w.getRoomStore().setChanged(false);
                if(w.getIdFactory().getLanguage(0 , lang, true) != null)
                    result = 0;
            }
            
        }
        
        // write message back to client
        Message2 out = (Message2) gm.clone();
        // The reply goes only to the requesting user, never to the whole group.
        out.addParam("r", String.valueOf(result));
        user.getMessageListener().write2(out);
        w.log(user.getName() + "[ip: " + user.getClientName()
                + "] " + "change language value -- " + RESULT_MESSAGES[result]);
    }
}
