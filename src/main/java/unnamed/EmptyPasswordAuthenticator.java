package unnamed;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Authenticator that supplies an empty user name and password.
 */
final class EmptyPasswordAuthenticator extends Authenticator
{
  EmptyPasswordAuthenticator(MailSender sender)
  {}

  @Override
  public PasswordAuthentication getPasswordAuthentication()
  {
    // Returns an empty user name and password on every request.
    return new PasswordAuthentication("", "");
  }
}
