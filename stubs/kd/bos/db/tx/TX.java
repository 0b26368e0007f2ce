// 平台替身 (stand-in for the kd.bos platform): 当前线程上的数据库事务，已有事务时加入它
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TX {

	static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

	public static TXHandle required(String name) {
		TXHandle handle = CURRENT.get();
		if (handle == null) {
			try {
				Connection connection = DB.connect();
				connection.setAutoCommit(false);
				handle = new TXHandle(connection);
			} catch (SQLException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
			CURRENT.set(handle);
		}
		handle.depth++;
		return handle;
	}

	public static Connection currentConnection() {
		TXHandle handle = CURRENT.get();
		return handle == null ? null : handle.connection;
	}
}
