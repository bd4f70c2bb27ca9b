/*
 * Lets a permitted, logged-in group member replace the affiliate entry in the group configuration,
 * and reports the outcome in an "r" parameter: 0 for success, 1 for failure. The request's "e",
 * "id" and "adw" parameters become a ClientState2. That state is written into a cloned config
 * under the group's member lock and then saved. The in-memory config and renderer change only when
 * the save succeeds.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/**
 * SetAffiliate
 */
public class SetAffiliateHandler extends AbstractRequestHandler {

    private static final Logger logger =
            Logger.getLogger(SetAffiliateHandler.class);

    public final void handle(ProtocolSession session, Object message) {
        Message2 msg = (Message2) message;

        Session2 findUser = super.findUser(session, message);
        if (findUser == null) {
            return;
        }
        if (!findUser.isLoggedIn()) {
            ClientModes.onDisconnect(session);
            return;
        }
        ChatGroup cg = findUser.getContext();
        if (cg == null) {
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(
                    logger), "error user request: Ban", 0));
            return;
        }
        if (!findUser.getProfile().getSettings().canSetAffiliate()) {
            TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(
                    logger), new StringBuilder("Set affiliate, no permission - ").append(findUser.getName()).toString(), 0));

            return;
        }

        int r = 1;
        try {
            int e;
            ClientState2 a = null;
            if (msg != null) {

                // Only "1", compared ignoring case, enables the entry; any other value disables
                // it.
                e = msg.getParam("e").getValue().equalsIgnoreCase("1") ? 1 : 0;

                final String id = msg.getParam("id").getValue();
                final String adw = msg.getParam("adw").getValue();
                a = new ClientState2();
                a.setEnabled(e != 0);
                a.setLabel(id);
                a.setDescription(adw);
            }
            synchronized (cg.getMemberLock()) {
                Message2 cg2 = cg.getMailer().loadConfig(true);
                // Editing a clone leaves the loaded config untouched if the save fails or throws.
                cg2 = cg2.clone();
                cg2.removeChildByName("affiliate");
                cg2.addChild(AffiliateElementBuilder.build(a));
                if (cg.getMailer().saveConfig(cg2)) {
                    cg.getMailer().setConfig(cg2);
                    cg.setRenderer(a);
                    r = 0;
                }
            }
        } catch (Exception e) {
            // Any exception is reported to the client as r=1 rather than propagated.
            r = 1;
        }
        Message2 c = msg.clone();
        c.addParam("r", String.valueOf(r));

        // On success the reply goes to the whole group, so every member sees the new affiliate; on
        // failure it goes only to the requester.
        if (r == 0) {
            cg.broadcaster.sendToAll(c, true);
        } else {
            findUser.getMessageListener().write(c);
        }
    }
}
