package com.alsara.core.util;

import org.apache.log4j.Logger;

/**
 * The logger a DelayLoggerTask writes through.
 */
public class LogSource {

	private final Logger logger;

	public LogSource(Logger logger) {
		this.logger = logger;
	}

	public void debug(Object message) {
		logger.debug(message);
	}

	public void info(Object message) {
		logger.info(message);
	}

	public void warn(Object message) {
		logger.warn(message);
	}

	public void error(Object message) {
		logger.error(message);
	}
}
