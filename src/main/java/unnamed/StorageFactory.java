/*
 * Returns a new ServerTask when the global mail config is enabled, and a new MailSender otherwise.
 */
package unnamed;

import com.alsara.jchat.JChatServerConfig;

public final class StorageFactory {
   public static MailSendTask createStorage() {
      MailSendTask sender = null;
      if (JChatServerConfig.mailConfig.isEnabled()) {
         sender = new ServerTask();
      } else {
         sender = new MailSender();
      }
      return sender;
   }
}
