// 平台替身 (stand-in for the kd.bos platform): 结果集的一行，字段名不区分大小写
package kd.bos.algo;

import java.util.Map;
import java.util.TreeMap;

public class Row {

	private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public Row(Map<String, Object> values) {
		this.values.putAll(values);
	}

	public Object get(String field) {
		return values.get(field);
	}

	public Long getLong(String field) {
		Object value = get(field);
		return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
	}

	public Integer getInteger(String field) {
		Long value = getLong(field);
		return value == null ? null : value.intValue();
	}

	public String getString(String field) {
		Object value = get(field);
		return value == null ? null : value.toString();
	}
}
