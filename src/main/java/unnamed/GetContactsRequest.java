package unnamed;

/**
 * Request class for fetching the contact list.
 */
public final class GetContactsRequest extends AbstractUrlRequest {
  /**
   * Initializes the GetContactsRequest object with the given host name and service code.
   * @param host Host name.
   * @param code Service code.
   */
  public GetContactsRequest(String host, String code) {
    super(host, code);
  }

  @Override
  public final String getUrlFormat() {
    return "http://%s/mail/GetContacts.aspx";
  }
}
