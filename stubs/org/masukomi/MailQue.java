// Stands in for org.masukomi.MailQue, a third-party mail queue that is not on any registry:
// written from its caller (unnamed/MailSender), sending with javax.mail.
package org.masukomi;

import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;

/**
 * A queue of mail messages. queMail adds a message and returns the job that sends everything
 * queued so far over SMTP. The SMTP host and port are the message session's "mail.smtp.host" and
 * "mail.smtp.port", else the same Java system properties, else 127.0.0.1 and 25. A session property
 * "mail.smtp.user" (or the system property) is used to log in, with the session's Authenticator
 * giving the password.
 */
public final class MailQue {

	private static final Queue<Message> QUEUE = new ConcurrentLinkedQueue<Message>();

	private MailQue() {
	}

	/**
	 * Queues the message; running the returned job sends every queued message. A message that
	 * fails to send is dropped and the failure is thrown (as an IllegalStateException) from run();
	 * the messages after it stay queued for the next run.
	 */
	public static Runnable queMail(Message message) {
		if (message == null) {
			throw new NullPointerException("message");
		}
		QUEUE.add(message);
		return new Runnable() {
			public void run() {
				sendQueued();
			}
		};
	}

	/** How many messages wait to be sent. */
	public static int size() {
		return QUEUE.size();
	}

	private static void sendQueued() {
		Message message;
		while ((message = QUEUE.poll()) != null) {
			try {
				send(message);
			} catch (MessagingException e) {
				throw new IllegalStateException("sending mail failed: " + e.getMessage(), e);
			}
		}
	}

	private static void send(Message message) throws MessagingException {
		Session session = message.getSession();
		if (session == null) {
			session = Session.getInstance(new Properties());
		}
		String host = setting(session, "mail.smtp.host", "127.0.0.1");
		int port = Integer.parseInt(setting(session, "mail.smtp.port", "25").trim());
		String user = setting(session, "mail.smtp.user", null);

		if (message.getAllRecipients() == null || message.getAllRecipients().length == 0) {
			throw new MessagingException("message has no recipients");
		}
		Transport transport = session.getTransport("smtp");
		try {
			// With a null user no login is tried unless mail.smtp.auth is set; then the session's
			// Authenticator is asked.
			transport.connect(host, port, user, null);
			transport.sendMessage(message, message.getAllRecipients());
		} finally {
			transport.close();
		}
	}

	private static String setting(Session session, String name, String fallback) {
		String value = session.getProperty(name);
		if (value == null || value.trim().length() == 0) {
			value = System.getProperty(name);
		}
		if (value == null || value.trim().length() == 0) {
			value = fallback;
		}
		return value;
	}
}
