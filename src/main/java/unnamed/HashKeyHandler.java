/*
 * Handles a client's hash key request. The trimmed 'k' value is encoded by the speaker's session
 * and stored as its cipher key. A 'suhk' reply then carries the server time, in milliseconds, at
 * which handling began.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

import org.apache.log4j.Logger;

/**
 * HashKeyHandler.
 */
public class HashKeyHandler
	extends
		AbstractRequestHandler
{
	//*************************************************************************
	// VARIABLES
	//*************************************************************************
	
	/**
	 * Logging utility.
	 */
	private static Logger log = Logger.getLogger(HashKeyHandler.class);
	
	//*************************************************************************
	// OVERRIDE ISSUE HANDLER
	//*************************************************************************
	
	public final void handle(ProtocolSession connection, Object packet)
	{
		Message2 request = (Message2)packet;
		Session2 speaker = this.findUser(connection,packet);
		if (speaker == null)
		{
			return;
		}
		// Read before the key is processed, so 'ct' reflects when the request arrived here, not
		// when the reply was sent.
		long eventAt = System.currentTimeMillis();
		final String hashKey = request.getParam("k").getValue();
		// Surrounding whitespace is trimmed before encoding, so ' abc ' and 'abc' produce the same
		// cipher key.
		final String encodedHash = speaker.encodeWithCodec(hashKey.trim());
		speaker.setCipherKey(encodedHash);
		final Message2 response = new Message2("suhk");
		response.addParam("ct",String.valueOf(eventAt));
		speaker.getMessageListener().send(response);
		if (JChatServerConfig.logMode != 3)
		{
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(log),"set my hash key",
							3));
		}
	}
}
