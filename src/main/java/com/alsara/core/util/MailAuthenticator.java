package com.alsara.core.util;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Gives the SMTP server the sender's user and password.
 */
final class MailAuthenticator extends Authenticator {

	private final MailSender sender;

	MailAuthenticator(MailSender sender) {
		this.sender = sender;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(sender.user, sender.password);
	}
}
