package unnamed;

import org.apache.log4j.Logger;
import org.apache.mina.common.ExceptionMonitor;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

public class ServerExceptionMonitor extends ExceptionMonitor {
	private static final Logger logger = Logger.getLogger(ServerExceptionMonitor.class);

	public void exceptionCaught(Throwable cause) {
		TaskExecutor.getInstance().execute(new DelayLoggerTask(
				new LogSource(logger), "Server exception monitor uncatched exception: " + cause,
				2));
	}
}
