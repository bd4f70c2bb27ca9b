/*
 * Runs as a Runnable that passes a stored argument to one method of a LogSource chosen by an
 * integer mode. Modes 0 and 3 call debug, 1 calls info, and 2 or any other value calls error. Any
 * exception the target throws is written to this class's own log4j logger and is not passed on.
 */
package com.alsara.core.util;

import org.apache.log4j.Logger;

/**
 * Delay Logger task
 */
public class DelayLoggerTask implements Runnable {

    private Logger logger = Logger.getLogger(DelayLoggerTask.class);
    private LogSource target;
    private Object argument;
    private int mode;

    public void run() {

        try {

            switch (mode) {

                case 0:
                    this.target.debug(argument);
                    break;
                case 1:
                    this.target.info(argument);
                    break;
                case 2:
                    this.target.error(argument);
                    break;
                case 3:
                    this.target.debug(argument);
                    break;
                default:
                    this.target.error(argument);

            }

        } catch (Exception exp) {

            // The exception is logged here and not rethrown, so a failing target never ends the
            // thread that runs this task.
            this.logger.error("DelayLoggerTask catch exception: " + exp);

        }

    }

    public DelayLoggerTask(LogSource logger, Object argument, int mode) {

        this.target = logger;
        this.argument = argument;
        this.mode = mode;

    }

}
