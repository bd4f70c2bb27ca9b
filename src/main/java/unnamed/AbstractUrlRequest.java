package unnamed;

/**
 * A loader whose source is a remote URL; subclasses give the URL format (a %s for the host).
 */
public abstract class AbstractUrlRequest extends AbstractLoader {

	protected AbstractUrlRequest(String host, String code) {
		super(host, code);
	}

	public abstract String getUrlFormat();
}
