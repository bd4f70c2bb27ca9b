package com.alsara.core.util;

import org.apache.log4j.Logger;
import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogChute;

/**
 * Sends Velocity's log to log4j.
 */
public class VelocityLogSystem implements LogChute {

	private static final Logger logger = Logger.getLogger(VelocityLogSystem.class);

	public void init(RuntimeServices services) {
	}

	public void log(int level, String message) {
		log(level, message, null);
	}

	public void log(int level, String message, Throwable t) {
		if (level >= ERROR_ID) {
			logger.error(message, t);
		} else if (level == WARN_ID) {
			logger.warn(message, t);
		} else {
			logger.debug(message, t);
		}
	}

	public boolean isLevelEnabled(int level) {
		return level >= WARN_ID || logger.isDebugEnabled();
	}
}
