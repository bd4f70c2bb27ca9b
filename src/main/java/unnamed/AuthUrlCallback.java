/*
 * Turns the body of an authentication URL response into a numeric code and a text, which it stores
 * in the passed ConfigState and returns. The body is read as either "code" or "code|message".
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

import com.alsara.core.util.TaskExecutor;
import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;

public abstract class AuthUrlCallback implements ResponseHandler {
	protected final static Logger logger = Logger.getLogger(AuthUrlCallback.class);

	protected final Session2 connection;
	protected final String url;

	public AuthUrlCallback(Session2 connection, String url) {
		this.connection = connection;
		this.url = url;
	}

	public final Session2 getConnection() {
		return connection;
	}

	public ConfigState processResponse(byte[] response, String contentType, String encoding, ConfigState state)
			throws UnsupportedEncodingException {

		int errCode = 0;
		String errorMsg = "";
		String responseString = new String(response, encoding);
		// The '|' position and the code are both taken from the trimmed string, so outer
		// whitespace is ignored. Example: " 5|welcome " trims to "5|welcome", the index is 1, the
		// code is "5" and the text is "welcome".
		int msgStartIndex = responseString.trim().indexOf('|');
		String errorString = responseString.trim();
		// A '|' at position 0 leaves the whole body as the code. That fails to parse and ends as
		// code 11.
		if (msgStartIndex > 0)
			errorString = errorString.substring(0, msgStartIndex);
		try {
			errCode = Integer.parseInt(errorString);
			// Only codes 0 and 5 keep the text after '|'; any other code stores an empty text.
			if ((errCode == 0 || errCode == 5) && msgStartIndex > 0)
				errorMsg = responseString.trim().substring(msgStartIndex + 1);

			// Codes outside 0..19 become 3.
			if (errCode > 19 || errCode < 0)
				errCode = 3;
			// With an empty url, codes 0, 1, 2 and 5 become 2 and all others become 4. Example:
			// "7" gives 4.
			if (url.length() == 0)
				if (errCode == 0 || errCode == 1 || errCode == 2 || errCode == 5)
					errCode = 2;
				else
					errCode = 4;
		} catch (Exception ex) {
			// Any failure while parsing yields code 11 with an empty text.
			errCode = 11;
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger), new StringBuilder(
							"AsyncAuthUrl parseResponse catched error: ").append(ex).append(" -- ")
							.append(contentType).toString(), 2));
		}

		state.setCount(errCode);
		state.setText(errorMsg);
		return state;
	}
}
