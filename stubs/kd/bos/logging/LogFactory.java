// 平台替身 (stand-in for the kd.bos platform): 按类名取日志
package kd.bos.logging;

import java.util.logging.Logger;

public class LogFactory {

	public static Log getLog(Class<?> type) {
		return new Log(Logger.getLogger(type.getName()));
	}
}
