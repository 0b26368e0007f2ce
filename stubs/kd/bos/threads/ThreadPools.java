// 平台替身 (stand-in for the kd.bos platform): 执行一次任务，任务完成后才返回
package kd.bos.threads;

public class ThreadPools {

	public static void executeOnceIncludeRequestContext(String name, Runnable task) {
		task.run();
	}
}
