package com.alsara.core.util;

import com.sun.mail.smtp.SMTPMessage;

import java.security.Security;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import unnamed.Callback;

/**
 * 邮件发送类，用来执行邮件发送操作。
 * 
 */
final public class MailSender {

	private String host = "localhost";

	private int port = 25;

	String user = "";

	String password = "";

	private boolean ssl = false;

	private boolean enabled = false;

	/**
	 * 构造器，对SMTP连接参数赋值
	 * 
	 * @param smtpHost
	 *            SMTP主机
	 * @param smtpPort
	 *            SMTP端口
	 * @param smtpUser
	 *            用户名
	 * @param smtpPassword
	 *            密码
	 * @param isSSL
	 *            是否使用SSL
	 * @param isEnabled
	 *            是否启用
	 */
	public MailSender(String smtpHost, int smtpPort, String smtpUser, String smtpPassword, boolean isSSL, boolean isEnabled) {


		host = smtpHost;

		port = smtpPort;

		user = smtpUser;

		password = smtpPassword;

		ssl = isSSL;

		enabled = isEnabled;

	}

	/**
	 * 发送列表中的每一封邮件
	 */
	public final void sendMessages(ArrayList list) {

		try {

			// Get properties object
			Properties props = new Properties();

			props.put("mail.smtp.host", host);

			if (!user.equals("") || !password.equals("")) {
				props.put("mail.smtp.auth", "true");
			}

			props.put("mail.smtp.port", String.valueOf(port));

			if (ssl) {
				props.setProperty("mail.pop3.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
				props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
				props.setProperty("mail.smtp.socketFactory.fallback", "false");
				props.setProperty("mail.smtp.socketFactory.port", String.valueOf(port));
			}

			// Get session
			Session session = Session.getInstance(props, new MailAuthenticator(this));
			session.setDebug(false);

			Transport transport = session.getTransport("smtp");
			transport.connect(host, port, user, password);
			try {

			// Get Message

			for (Iterator i = list.iterator(); i.hasNext();) {

				Callback cb = (Callback) i.next();

				SMTPMessage message = new SMTPMessage(session);

				// Set the from address
				Address addressFrom = new InternetAddress(cb.getFrom());
				message.setFrom(addressFrom);

				Address addressTo = new InternetAddress(cb.getTo());
				message.setRecipient(RecipientType.TO, addressTo);

				// Set the subject
				message.setSubject(cb.getSubject());

				// Create a multi-part to combine the parts
				Multipart multipart = new MimeMultipart();

				// Create and fill part for the text
				BodyPart messageBodyPart = new MimeBodyPart();
				messageBodyPart.setContent(cb.getContent(), cb.getContentType());

				// Attach the part to the multipart
				multipart.addBodyPart(messageBodyPart);

				// Associate multi-part with message
				message.setContent(multipart);

				message.setSentDate(cb.getSentDate());

				// Send message
				message.saveChanges();

				transport.sendMessage(message, message.getAllRecipients());

			}

			} finally {
				transport.close();
			}

		} catch (MessagingException exp) {
			throw sneakyThrow(exp);
		}

	}

	public final boolean isEnabled() {

		return this.enabled;

	}

	/**
	 * Rethrows a checked exception without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
