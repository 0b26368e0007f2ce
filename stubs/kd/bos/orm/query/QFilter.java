// 平台替身 (stand-in for the kd.bos platform): 查询条件，支持 = 与 in、and，以及 treeentryentity.project
// 这样的路径（任一分录行满足即可）；引用按其 id 比较。
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

	private final String property;

	private final String cp;

	private final Object value;

	private final List<QFilter> ands = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public QFilter and(QFilter filter) {
		ands.add(filter);
		return this;
	}

	public QFilter and(String property, String cp, Object value) {
		return and(new QFilter(property, cp, value));
	}

	public boolean test(DynamicObject object) {
		List<Object> found = new ArrayList<>();
		collect(object, property, found);
		List<Object> expected = new ArrayList<>();
		// Any operator other than in is tested here as plain equality, whereas the platform's
		// QFilter also honours operators such as >, < and like.
		for (Object one : "in".equals(cp) ? (Collection<?>) value : List.of(value)) {
			expected.add(key(one));
		}
		return found.stream().anyMatch(expected::contains) && ands.stream().allMatch(filter -> filter.test(object));
	}

	private static void collect(Object object, String path, List<Object> found) {
		int dot = path.indexOf('.');
		Object value = ((DynamicObject) object).get(dot < 0 ? path : path.substring(0, dot));
		if (dot < 0) {
			found.add(key(value));
		} else if (value instanceof Collection) {
			((Collection<?>) value).forEach(row -> collect(row, path.substring(dot + 1), found));
		} else if (value != null) {
			collect(value, path.substring(dot + 1), found);
		}
	}

	// 引用取其 id，整数统一为 Long
	public static Object key(Object value) {
		if (value instanceof DynamicObject) {
			return key(((DynamicObject) value).getPkValue());
		}
		return value instanceof Number ? (Object) ((Number) value).longValue() : value;
	}
}
