// 平台替身 (stand-in for the kd.bos platform): 新建动态实体，生成不重复的 long 主键
package kd.bos.orm;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ORM {

	private static final AtomicLong LAST_ID = new AtomicLong(System.currentTimeMillis() * 1000);

	public static ORM create() {
		return new ORM();
	}

	public long[] genLongIds(String entityNumber, int count) {
		long[] ids = new long[count];
		for (int i = 0; i < count; i++) {
			ids[i] = LAST_ID.incrementAndGet();
		}
		return ids;
	}

	public DynamicObject newDynamicObject(String entityNumber) {
		return BusinessDataServiceHelper.newDynamicObject(entityNumber);
	}
}
