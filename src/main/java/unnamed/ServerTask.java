package unnamed;

import com.alsara.jchat.JChatServerConfig;

public final class ServerTask extends MailSendTask {

	@Override
	public final void execute() {
		JChatServerConfig.mailConfig.sendMessages(tasks);
	}
}
