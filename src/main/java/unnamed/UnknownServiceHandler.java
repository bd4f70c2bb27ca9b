/*
 * Fallback for packets with no matching service: it logs the sender's address and the packet,
 * sends nothing back, and leaves the connection open.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

import org.apache.log4j.Logger;

public class UnknownServiceHandler implements UpdateHandler
{
	private static final Logger logger = Logger.getLogger(UnknownServiceHandler.class);

	public final void handle(ProtocolSession connection, Object packet)
	{
		TaskExecutor.getInstance().execute(
				new DelayLoggerTask(new LogSource(logger), "Error message processing from :" 
						+ connection.getRemoteInetAddress() + " ,service not found -- " + packet,
						2));
	}
}
