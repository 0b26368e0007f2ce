// 平台替身 (stand-in for the kd.bos platform): 字符串工具
package kd.bos.util;

public class StringUtils {

	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}
}
