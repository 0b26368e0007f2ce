// 平台替身 (stand-in for the kd.bos platform): 读入内存的查询结果
package kd.bos.algo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSet implements Iterable<Row>, AutoCloseable {

	private final Iterator<Row> rows;

	public DataSet(List<Row> rows) {
		this.rows = rows.iterator();
	}

	public DataSet(ResultSet resultSet) throws SQLException {
		this(read(resultSet));
	}

	private static List<Row> read(ResultSet resultSet) throws SQLException {
		List<Row> rows = new ArrayList<>();
		ResultSetMetaData meta = resultSet.getMetaData();
		while (resultSet.next()) {
			Map<String, Object> values = new HashMap<>();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				values.put(meta.getColumnLabel(i), resultSet.getObject(i));
			}
			rows.add(new Row(values));
		}
		return rows;
	}

	public boolean hasNext() {
		return rows.hasNext();
	}

	public Row next() {
		return rows.next();
	}

	@Override
	public Iterator<Row> iterator() {
		return rows;
	}

	/**
	 * Empty here because read has already copied every row into memory. The platform's DataSet
	 * holds resources that close releases.
	 */
	@Override
	public void close() {
	}
}
