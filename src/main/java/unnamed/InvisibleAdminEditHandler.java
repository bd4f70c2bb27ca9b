/*
 * Turns the invisible-admin module on or off for the sender's chat group. After the session, login
 * and permission checks, it compares the requested flag "e" with the group's current state. Only
 * when they differ does it write the new value into the loaded configuration, under the group's
 * member lock, and save it. The reply echoes the request with a "result" code that indexes
 * RESULT_MESSAGES. On success, a room update built from that reply is also dispatched, and every
 * outcome except a permission failure is written to the group log.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

/**
 * Handles a client request to enable or disable the invisible admin module.
 */
public class InvisibleAdminEditHandler extends AbstractRequestHandler
{
  private static final Logger logger =
      Logger.getLogger(InvisibleAdminEditHandler.class);

  /**
   * These codes are also indexes into RESULT_MESSAGES, so both must keep the same order.
   */
  private static int RESULT_SUCCESS = 0;
  private static int RESULT_ERROR = 1;
  private static int RESULT_NOT_ACTIVE_MODULE = 2;

  private static String[] RESULT_MESSAGES = {
      "EDIT_INVISIBLE_ADMIN_SUCCESS",
      "EDIT_INVISIBLE_ADMIN_ERROR",
      "EDIT_INVISIBLE_ADMIN_NOT_ACTIVE_MODULE"
  };

  /**
   * @see AbstractClientCommand#handleMessage(ProtocolSession, Object)
   */

  @SuppressWarnings("unchecked")
  public final void handle(ProtocolSession protocolSession, Object message)
  {
    Message2 mm;

    mm = (Message2) message;

    // Get the sesssion object associated with the
    // current client entry
    Session2 session = this.findUser(protocolSession, message);

    // An unknown session is dropped without a reply.
    if (session == null)
    {
      return;
    }

    if (!session.isLoggedIn())
    {
      ClientModes.onDisconnect(protocolSession);

      return;
    }

    int result;
    ChatGroup group = session.getContext();
    String username = session.getName();

    // A user without permission gets no reply, only a log entry.
    if (!session.getProfile().getSettings().isAllowed())
    {
      TaskExecutor.getInstance().execute(
          new DelayLoggerTask(
              new LogSource(logger),
              "Invisible admin, no permission - " + username, 0));

      return;
    }
    else
    {

      try
      {
        // Success is the default, so a request that matches the current state gets a success reply
        // without the config being touched.
        result = RESULT_SUCCESS;

        boolean started = group.getDefaultPolicy().getConfig().isStarted();

        if (started)
        {
          // Only the exact value "1" enables the module; any other value disables it.
          boolean enable = mm.getParam("e").getValue().equals("1");

          if (group.getFileSystem().isEnabled() != enable)
          {

            // The member lock makes this load-edit-save sequence exclusive with other code that
            // locks the same object.
            synchronized (group.getMemberLock())
            {
              Message2 modules;
              Message2 moduleElem;

              modules = group.getMailer().loadConfig(true);
              modules = modules.getChild("Modules");
              moduleElem =
                  modules.getChild("invisible-admin");
              moduleElem.addParam("enable", enable ? "On" : "Off");

              // Save new state to config file
              if (group.getMailer().saveConfig(group.getMailer().loadConfig(true)))
              {
                // The in-memory flag changes only after the save succeeds.
                group.getFileSystem().setEnabled(enable);
              }
              else
              {
                // When the save fails, the element is set back to the current flag, so the loaded
                // config matches the in-memory state again.
                moduleElem
                    .addParam("enable",
                              group.getFileSystem().isEnabled() ? "On" : "Off");

                result = RESULT_ERROR;
              }
            }
          }
        } // End if started
        else
        {
          // Any request made while the module is not started is answered with code 2.
          result = RESULT_NOT_ACTIVE_MODULE;
        }
      }
      catch (Exception ex)
      {
        // Any exception in this block, such as a missing "e" parameter or a missing config child,
        // is reported as code 1.
        result = RESULT_ERROR;
      }
    }

    //Send result
    Message2 mmsg = (Message2) mm.clone();
    mmsg.addParam("result", String.valueOf(result));

    // The room update goes out on every success, including requests that changed nothing.
    if (result == RESULT_SUCCESS)
    {
      //Send update message to users on the group(contains the enable flag)
      Message2 updtmsg = CommandDispatcher.buildRoomUpdate(group.getGroupName(), mmsg);
      JChatServerConfig.getHandler().onEvent(updtmsg);
    }

    // Send the message
    session.getMessageListener().write2(mmsg);

    // The code is turned into its name, so 2 logs EDIT_INVISIBLE_ADMIN_NOT_ACTIVE_MODULE.
    session.getContext()
        .log(session.getName() + "[ip: " + session.getClientName() + "] edit invisible admin module"
             + " -- "
             + RESULT_MESSAGES[result]);

  }
}
