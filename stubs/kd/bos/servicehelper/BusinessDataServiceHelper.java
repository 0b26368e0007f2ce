// 平台替身 (stand-in for the kd.bos platform): 平台的业务数据，按实体编码与主键保存在内存中
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

	private static final Map<String, Map<Object, DynamicObject>> DATA = new HashMap<>();

	public static Map<Object, DynamicObject> stored(String entityNumber) {
		return DATA.computeIfAbsent(entityNumber, number -> new LinkedHashMap<>());
	}

	public static DynamicObject newDynamicObject(String entityNumber) {
		return new DynamicObject(new DynamicObjectType(entityNumber));
	}

	public static DynamicObject loadSingle(Object pk, String entityNumber) {
		return stored(entityNumber).get(QFilter.key(pk));
	}

	public static DynamicObject loadSingleFromCache(Object pk, String entityNumber) {
		return loadSingle(pk, entityNumber);
	}

	public static DynamicObject loadSingleFromCache(Object pk, String entityNumber, String selectProperties) {
		// selectProperties is ignored and the whole stored object comes back, whereas the platform
		// loads only the listed properties.
		return loadSingleFromCache(pk, entityNumber);
	}

	public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
		Map<Object, DynamicObject> stored = stored(type.getName());
		return Arrays.stream(pks).map(pk -> stored.get(QFilter.key(pk))).filter(Objects::nonNull).toArray(DynamicObject[]::new);
	}

	public static Map<Object, DynamicObject> loadFromCache(String entityNumber, QFilter[] filters) {
		Map<Object, DynamicObject> found = new LinkedHashMap<>();
		stored(entityNumber).forEach((pk, object) -> {
			for (QFilter filter : filters) {
				if (!filter.test(object)) {
					return;
				}
			}
			found.put(pk, object);
		});
		return found;
	}
}
