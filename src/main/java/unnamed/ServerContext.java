package unnamed;

/**
 * Invitation / notification settings of a group (the im-friends-invitation module): enable, email
 * and im flags, subject, message, content, url, webservice, type and the invitation interval.
 * The notifiers read the same fields under their own names (greeting = content, message template
 * = url, title and sequence = message, mail subject = subject).
 */
public final class ServerContext {
	private boolean enabled = false;
	private boolean email = false;
	private boolean im = false;
	private String message = "";
	private String subject = "";
	private String content = "";
	private String type = "";
	private String url = "";
	private String webservice = "";
	private String imNetwork = "msn";
	/** The interval between two invitations for the same pair, in milliseconds; 0 turns it off. */
	private long timeInterval = 0L;

	public final void reset() {
		enabled = false;
		email = false;
		im = false;
		message = "";
		subject = "";
		content = "";
		type = "";
		url = "";
		webservice = "";
		imNetwork = "msn";
		timeInterval = 0L;
	}

	public final boolean isEnabled() { return enabled; }
	public final void setEnabled(boolean enabled) { this.enabled = enabled; }

	public final boolean isEmailEnabled() { return email; }
	public final void setEmailEnabled(boolean email) { this.email = email; }
	public final void setEmail(boolean email) { this.email = email; }
	public final boolean isMailEnabled() { return email; }

	public final boolean isImEnabled() { return im; }
	public final void setImEnabled(boolean im) { this.im = im; }
	public final void setIm(boolean im) { this.im = im; }
	public final boolean isImageEnabled() { return im; }
	public final boolean isInstantMessageEnabled() { return im; }

	public final String getMessage() { return message; }
	public final void setMessage(String message) { this.message = message; }
	public final String getTitle() { return message; }
	public final String getSequence() { return message; }

	public final String getSubject() { return subject; }
	public final void setSubject(String subject) { this.subject = subject; }
	public final String getMailSubject() { return subject; }

	public final String getContent() { return content; }
	public final void setContent(String content) { this.content = content; }
	public final String getGreeting() { return content; }

	public final String getType() { return type; }
	public final void setType(String type) { this.type = type; }

	public final String getUrl() { return url; }
	public final void setUrl(String url) { this.url = url; }
	public final String getMessageTemplate() { return url; }

	public final String getWebservice() { return webservice; }
	public final void setWebservice(String webservice) { this.webservice = webservice; }

	public final String getImNetwork() { return imNetwork; }
	public final void setImNetwork(String imNetwork) { this.imNetwork = imNetwork; }

	public final long getInvitationTimeInterval() { return timeInterval; }
	public final void setInvitationTimeInterval(long timeInterval) { this.timeInterval = timeInterval; }
	public final void setTimeInterval(long timeInterval) { this.timeInterval = timeInterval; }
	public final long getCooldownMillis() { return timeInterval; }
}
