// 平台替身 (stand-in for the kd.bos platform): 多语言资源，给出原文
package kd.bos.dataentity.resource;

public class ResManager {

	public static String loadKDString(String text, String resourceId, String project, Object... args) {
		return text;
	}
}
