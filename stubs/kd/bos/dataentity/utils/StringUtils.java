// 平台替身 (stand-in for the kd.bos platform): 字符串工具
package kd.bos.dataentity.utils;

import java.util.Objects;

public class StringUtils {

	public static boolean equals(String left, String right) {
		return Objects.equals(left, right);
	}

	public static boolean isNotEmpty(String text) {
		return text != null && !text.isEmpty();
	}
}
