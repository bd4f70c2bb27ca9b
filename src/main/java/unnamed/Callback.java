package unnamed;

import java.util.Date;

/**
 * One mail to send: recipient, subject, body, sender, content type and date, as MailNotifier and
 * UserNotifier fill it and the two MailSenders read it.
 */
public final class Callback {

	private final String to;
	private final String subject;
	private final String content;
	private final String from;
	private final String contentType;
	private final Date sentDate;
	private final Object attachment;

	public Callback(String to, Object subject, String content, String from, String contentType, Date sentDate,
			Object attachment) {
		this.to = to;
		this.subject = subject == null ? "" : String.valueOf(subject);
		this.content = content;
		this.from = from;
		this.contentType = contentType;
		this.sentDate = sentDate == null ? new Date() : sentDate;
		this.attachment = attachment;
	}

	public final String getTo() {
		return to;
	}

	public final String getSubject() {
		return subject;
	}

	public final String getContent() {
		return content;
	}

	public final String getFrom() {
		return from;
	}

	public final String getContentType() {
		return contentType;
	}

	public final Date getSentDate() {
		return sentDate;
	}

	public final Object getAttachment() {
		return attachment;
	}
}
