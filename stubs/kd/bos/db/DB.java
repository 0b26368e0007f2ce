// 平台替身 (stand-in for the kd.bos platform): 每个 DBRoute 背后是同一个 JDBC 数据库，
// 其 URL 取系统属性 kd.db.url，缺省为按 db/scm.sql 建表的内存 H2 数据库。
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.db.tx.TX;

public class DB {

	private static final String DEFAULT_URL = "jdbc:h2:mem:scm;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:db/scm.sql'";

	private interface Work<T> {
		T apply(Connection connection) throws SQLException;
	}

	public static Connection connect() throws SQLException {
		return DriverManager.getConnection(System.getProperty("kd.db.url", DEFAULT_URL));
	}

	// 有事务时在事务的连接上执行，否则用一个自动提交的新连接
	private static <T> T run(Work<T> work) {
		try {
			Connection current = TX.currentConnection();
			if (current != null) {
				return work.apply(current);
			}
			try (Connection connection = connect()) {
				return work.apply(connection);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private static void bind(PreparedStatement statement, Object[] params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			statement.setObject(i + 1, params[i]);
		}
	}

	public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
		return queryDataSet(algoKey, route, sql, new Object[0]);
	}

	public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder builder) {
		return queryDataSet(algoKey, route, builder.sql.toString(), builder.params.toArray());
	}

	public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
		// 平台的分页写法 select top N,M ... 为跳过 M 行后的 N 行
		String jdbcSql = sql.replaceFirst("(?is)^\\s*select\\s+top\\s+(\\d+)\\s*,\\s*(\\d+)\\s+(.*)$", "select $3 limit $1 offset $2");
		return run(connection -> {
			try (PreparedStatement statement = connection.prepareStatement(jdbcSql)) {
				bind(statement, params);
				try (ResultSet resultSet = statement.executeQuery()) {
					return new DataSet(resultSet);
				}
			}
		});
	}

	public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
		return run(connection -> {
			try (PreparedStatement statement = connection.prepareStatement(sql)) {
				for (Object[] params : paramsList) {
					bind(statement, params);
					statement.addBatch();
				}
				return statement.executeBatch();
			}
		});
	}

	public static boolean exitsTable(DBRoute route, String tableName) {
		return run(connection -> {
			try (ResultSet tables = connection.getMetaData().getTables(null, null, tableName.toUpperCase(), null)) {
				return tables.next();
			}
		});
	}
}
