// 平台替身 (stand-in for the kd.bos platform): 拼接 SQL 文本及其参数
package kd.bos.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {

	final StringBuilder sql = new StringBuilder();

	final List<Object> params = new ArrayList<>();

	public SqlBuilder append(String text, Object... values) {
		sql.append(text);
		Collections.addAll(params, values);
		return this;
	}

	public SqlBuilder appendIn(String column, Object[] values) {
		if (values.length == 0) {
			return append(" 1 = 0");
		}
		return append(" " + column + " in (" + String.join(",", Collections.nCopies(values.length, "?")) + ")", values);
	}
}
