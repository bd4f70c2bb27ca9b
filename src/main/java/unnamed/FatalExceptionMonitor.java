package unnamed;

import org.apache.mina.common.ExceptionMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exception monitor that logs uncaught exceptions and terminates the application.
 */
public class FatalExceptionMonitor extends ExceptionMonitor {

    private static final Logger logger = LoggerFactory.getLogger(FatalExceptionMonitor.class);

    /**
     * Logs the exception and exits the JVM with exit code 1.
     *
     * @param cause the throwable that was caught
     */
    public void exceptionCaught(Throwable cause) {
        // Logs only the throwable's string form, with no stack trace. Any uncaught throwable then
        // stops the whole JVM.
        logger.error("uncaught exception: " + cause);
        System.exit(1);
    }
}
