// 平台替身 (stand-in for the kd.bos platform): 单据的网络互斥锁，按实体编码与主键记在内存中
package kd.bos.servicehelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LockServiceHelper {

	private static final Set<String> LOCKS = new HashSet<>();

	/**
	 * Nothing here ever takes a lock, so release frees nothing, unlike the platform's lock
	 * service.
	 */
	public static void release(String entityNumber, List<String> pks) {
		pks.forEach(pk -> LOCKS.remove(entityNumber + "#" + pk));
	}
}
