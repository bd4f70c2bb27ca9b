/*
 * Builds one SMTP message per queued task and sends it. Each message has a single-part multipart
 * body with the task's content and content type. The runnable returned by MailQue.queMail runs at
 * once on this thread, so each message is handed off before the next is built. @SneakyThrows lets
 * checked mail exceptions escape, so a failure stops the loop and later tasks are not sent.
 */
package unnamed;

import com.sun.mail.smtp.SMTPMessage;

import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import lombok.SneakyThrows;

import org.masukomi.MailQue;

public final class MailSender extends MailSendTask {

	@Override
	@SneakyThrows
	public final void execute() {
		Properties prop = new Properties();
		// Session.getDefaultInstance returns the JVM-wide default session, so these empty
		// properties apply only when no default session exists yet.
		Session session = Session.getDefaultInstance(prop, new EmptyPasswordAuthenticator(this));
		session.setDebug(false);
		for (Callback task : (ArrayList<Callback>) tasks) {
			SMTPMessage message = new SMTPMessage(session);
			message.setFrom(new InternetAddress(task.getFrom()));
			InternetAddress toAddress = new InternetAddress(task.getTo());
			message.setRecipient(Message.RecipientType.TO, toAddress);
			message.setSubject(task.getSubject());
			Multipart multipart = new MimeMultipart();

			MimeBodyPart bodyPart = new MimeBodyPart();
			bodyPart.setContent(task.getContent(), task.getContentType());
			multipart.addBodyPart(bodyPart);
			message.setContent(multipart);
			message.setSentDate(task.getSentDate());
			// saveChanges updates the message headers from the content set above before the
			// message is queued.
			message.saveChanges();
			Runnable runnable = MailQue.queMail(message);
			runnable.run();
		}
	}
}
