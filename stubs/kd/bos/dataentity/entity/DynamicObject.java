// 平台替身 (stand-in for the kd.bos platform): 动态实体，一个带类型的属性表；
// 主键为 id，引用属性 p 的 p_id 为其 id，取数时 null 给 0/false。
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {

	private final DynamicObjectType type;

	private final Map<String, Object> values = new LinkedHashMap<>();

	public DynamicObject(DynamicObjectType type) {
		this.type = type;
	}

	public DynamicObjectType getDynamicObjectType() {
		return type;
	}

	public Object getPkValue() {
		return get("id");
	}

	public boolean containsProperty(String property) {
		return values.containsKey(property);
	}

	public void set(String property, Object value) {
		values.put(property, value);
	}

	public Object get(String property) {
		if (!values.containsKey(property) && property.endsWith("_id")) {
			Object reference = values.get(property.substring(0, property.length() - 3));
			return reference instanceof DynamicObject ? ((DynamicObject) reference).getPkValue() : null;
		}
		return values.get(property);
	}

	public String getString(String property) {
		Object value = get(property);
		return value == null ? null : value.toString();
	}

	public long getLong(String property) {
		Object value = get(property);
		return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
	}

	public int getInt(String property) {
		return (int) getLong(property);
	}

	public boolean getBoolean(String property) {
		Object value = get(property);
		return value instanceof Boolean ? (Boolean) value : "1".equals(value) || "true".equals(value);
	}

	public BigDecimal getBigDecimal(String property) {
		Object value = get(property);
		return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
	}

	public DynamicObject getDynamicObject(String property) {
		return (DynamicObject) get(property);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String property) {
		return (DynamicObjectCollection) values.computeIfAbsent(property, name -> new DynamicObjectCollection(new DynamicObjectType(name)));
	}

	@Override
	public String toString() {
		StringJoiner text = new StringJoiner(", ", "{", "}");
		values.forEach((property, value) -> text.add(property + "=" + (value instanceof DynamicObject
				? ((DynamicObject) value).type.getName() + "#" + ((DynamicObject) value).getPkValue() : value)));
		return text.toString();
	}
}
