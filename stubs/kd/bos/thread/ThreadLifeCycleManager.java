// 平台替身 (stand-in for the kd.bos platform): 线程上下文包装，原样交回任务
package kd.bos.thread;

public class ThreadLifeCycleManager {

	public static Runnable wrapRunnable(Runnable task) {
		return task;
	}
}
