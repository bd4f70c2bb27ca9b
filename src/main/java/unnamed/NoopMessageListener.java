/*
 * A Smack chat message listener whose constructor ignores the given client and whose
 * processMessage discards every incoming message.
 */
package unnamed;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

/**
 * 空操作的消息侦听者
 *
 */
final class NoopMessageListener implements MessageListener
{
	NoopMessageListener(JabberClient client)
	{
		
	}
	
	public final void processMessage(Chat chat, Message message)
	{
		
	}
}
