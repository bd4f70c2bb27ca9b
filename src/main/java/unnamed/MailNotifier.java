/*
 * Queues one HTML invitation mail per roster friend on a MailSendTask from StorageFactory, then
 * runs that task once on the application controller. Each mail links to the owner's URL with the
 * friend's name in place of %USERNAME%. It carries the owner's subject, content and message, plus
 * the room name.
 */
package unnamed;

import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

public class MailNotifier extends RoomController {
   private static final Logger LOG = Logger.getLogger(MailNotifier.class);
   private MailSendTask sender = StorageFactory.createStorage();
   
   public MailNotifier(ServerContext context, ConnectionBase owner, InvitationCallback callback) {
      super(context, owner, callback);
   }
   
   public final void sendMails(List friends) {
      for (RosterItem friend : (List<RosterItem>) friends) {
         // Checked per friend, so with email disabled the loop queues nothing.
         if (this.owner.isEmailEnabled()) {
            try {
               String address = friend.getJid();
               
               String name = null;
               // An empty roster name falls back to the jid, and anything from the first @ on is
               // dropped, so a friend known only by jid is named by its local part.
               if (friend.getName().length() == 0) {
                  name = address;
               } else {
                  name = friend.getName();
               }
               
               int atid = name.indexOf("@");
               if (atid != -1) {
                  name = name.substring(0, atid);
               }
               
               // Encoding also turns dollar signs and backslashes into percent escapes, which
               // keeps replaceAll from treating them as special in the replacement.
               name = URLEncoder.encode(name, "UTF-8");
               
               String prefix = this.owner.getUrl().replaceAll("%USERNAME%", name);
               
               StringBuffer sb = new StringBuffer();
               sb.append(this.owner.getContent()).append(' ').append(prefix).append("<br>");
               sb.append(this.owner.getMessage());
               
               Callback callback = new Callback(address, this.owner.getSubject(), sb.toString(),
                     this.room.getName(),
                     "text/html;charset=UTF-8",
                     new Date(), null);
               this.sender.addTask(callback);
            } catch (Exception e) {
               // A failure for one friend is logged and the loop moves on to the next.
               TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(LOG), "Send mail error: " + e, 2));
            }
         }
      }
      
      // Runs even when no mail was queued, such as for an empty list.
      JChatServerConfig.appController.execute(sender);
   }
}
