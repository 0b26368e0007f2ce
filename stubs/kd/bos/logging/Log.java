// 平台替身 (stand-in for the kd.bos platform): 日志，写到 java.util.logging
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

	private final Logger logger;

	Log(Logger logger) {
		this.logger = logger;
	}

	public void info(String message) {
		logger.info(message);
	}

	public void info(String message, Throwable error) {
		logger.log(Level.INFO, message, error);
	}

	public void error(String message) {
		logger.severe(message);
	}
}
