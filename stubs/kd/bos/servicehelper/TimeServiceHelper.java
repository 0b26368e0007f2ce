// 平台替身 (stand-in for the kd.bos platform): 服务器时间
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {

	public static Date now() {
		return new Date();
	}
}
