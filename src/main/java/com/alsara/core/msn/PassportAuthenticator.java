package com.alsara.core.msn;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

/**
 * <code>MSN authenticator</code> 這個 <code>object</code> 代表 Passport 網站的 <code>MSN 認證</code>。
 */
public class PassportAuthenticator {
	private final static Logger logger = Logger.getLogger(PassportAuthenticator.class);

	/**
	 * The <code>username</code>.
	 */
	private final String username;
	
	/**
	 * The <code>password</code>.
	 */
	private final String password;
	
	/**
	 * 額外的 Auth 參數。
	 */
	private final String extraParams;

	/**
	 * Se construya el autenticador eligiendo elusuario clave, etc
	 * pero Sin llegar se conectar
	 */
	public PassportAuthenticator(String username, String password, String extraParams) {
		super();
		this.username = username;
		this.password = password;
		this.extraParams = extraParams;
	}

	/**
	 * Authenticates with Passport and returns the authentication ticket,
	 * or <code>null</code> if none was received.
	 */
	public final String authenticate() throws MsnException {
		// Stays null when the final response is neither 200 nor a redirect.
		String authTicket = null;
		boolean redirectResponse;
		
		final HttpURLConnection negociationChannel;
		HttpURLConnection negLink = null;
		try {
			/*
			 * Ask nexus.passport.com where to authenticate.
			 */
			negociationChannel = this.openConnection(System.getProperty("msn.nexus", "https://nexus.passport.com/rdr/pprdr.asp"), false);
			/*
			 * The PassportURLs header carries the login address after
			 * "DALogin=", ending at a comma.
			 */
			int DALoginBeginIndex = negociationChannel.getHeaderField("PassportURLs").indexOf(
				"DALogin=") + "DALogin=".length();
			// The address runs from after "DALogin=" to the next comma and has no scheme; https is
			// prepended below.
			String DALoginAddress = negociationChannel.getHeaderField("PassportURLs")
				.substring(DALoginBeginIndex,
				negociationChannel.getHeaderField("PassportURLs").indexOf(',', DALoginBeginIndex));
			negociationChannel.disconnect();
			
			// Authenticate at the DALogin address.
			negLink = this.openConnection("https://" + DALoginAddress, true);
			// Follows 302 redirects until another status arrives; each hop is a fresh
			// authenticated request.
			do {
				redirectResponse = false;
				switch(negLink.getResponseCode()) {
					case HttpURLConnection.HTTP_OK:
						final String headerString = negLink.getHeaderField("Authentication-Info");
						int index = headerString.indexOf("from-PP=");
						
						if (index == -1) {
							throw new MsnException(0, "Cannot find authentication ticker");
						} else {
							// Skip "from-PP=" and the opening quote.
							index += 9;
							// The ticket ends at the next comma, or at the end of the header if
							// there is none.
							int endIndex = headerString.indexOf(',', index);
							if (endIndex == -1) endIndex = headerString.length();
							
							// Index skipped the opening quote; this drops the closing one, e.g.
							// 't=1&p=2' yields t=1&p=2.
							authTicket = headerString.substring(index, endIndex).replaceAll("'", ""); //Quito las ' por las dudas.
						}
						break;
					case HttpURLConnection.HTTP_UNAUTHORIZED:
						throw new MsnException(HttpURLConnection.HTTP_UNAUTHORIZED,
							"401 bad request, authentication failed -- " + this.username);
					case HttpURLConnection.HTTP_MOVED_TEMP:
						redirectResponse = true;
						// Location is resolved against the current URL, so relative redirects also
						// work.
						final URL redirectUrl = new URL(negLink.getURL(), negLink.getHeaderField("Location"));
						// The Authorization header with the password is sent again on every hop,
						// so redirects off https are refused.
						if (!"https".equalsIgnoreCase(redirectUrl.getProtocol())) {
							throw new MsnException(0, "Authentication redirect is not over https");
						}
						negLink.disconnect();
						negLink = this.openConnection(redirectUrl.toString(), true);
						break;
					// Any other status ends the loop and returns the ticket still null.
					default:
						break;
					}
				} while (redirectResponse);
			
			return authTicket;
		} catch (UnknownHostException e) {
			// Caught before IOException, its superclass; both become code 0 with the original
			// message.
			throw new MsnException(0, e.getMessage());
		} catch (IOException e) {
			throw new MsnException(0, e.getMessage());
		} finally {
			if (negLink != null) negLink.disconnect();
		}
		
		
	}

	/**
	 * Abre y conecta un canal con la URL que le pase
	 * Si lo pido con autenticación, le paso las variables nombre y clave
	 */
	private HttpURLConnection openConnection(String address, boolean demandAuthentication) throws IOException {
		final URL netowrkOutlet = new URL(address);
		
		final HttpURLConnection result = (HttpURLConnection)netowrkOutlet.openConnection();
		result.setRequestMethod("GET");
		// Each request must reach the server, since a cached reply would carry no fresh ticket.
		result.setUseCaches(false);
		
		/*
		 * Passport 1.4 Authorization header with the user name, password
		 * and the extra parameters.
		 */
		if (demandAuthentication) {
			final StringBuffer authHheader = new StringBuffer();
			authHheader.append("Passport1.4 OrgVerb=GET,");
			// OrgURL is already percent-encoded; encoding the name and password turns any comma
			// into %2C so it cannot split the header fields.
			authHheader.append("OrgURL=http%3A%2F%2Fmessenger%2Emsn%2Ecom,sign-in=");
			try {
				authHheader.append(URLEncoder.encode(this.username, "UTF-8"));
				authHheader.append(",pwd=");
				authHheader.append(URLEncoder.encode(this.password, "UTF-8"));
				authHheader.append(',');
				// Appended verbatim, so the caller must supply them already in header form.
				authHheader.append(this.extraParams);
			} catch (UnsupportedEncodingException e) {
				// If encoding fails the header stays cut off at the point reached, and is still
				// sent.
				TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(PassportAuthenticator.logger),"Username or password are alphanums, should not get UnsupportedEncodingException",2));
			}
			
			result.addRequestProperty("Authorization", authHheader.toString());
		}
		
		TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(PassportAuthenticator.logger),result.toString(),3));
		// Sends the request; the status is read later through getResponseCode.
		result.connect();
		
		return result;
	}
}
