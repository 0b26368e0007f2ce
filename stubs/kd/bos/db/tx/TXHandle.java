// 平台替身 (stand-in for the kd.bos platform): 事务句柄，最外层 close 时提交，markRollback 后回滚
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

public class TXHandle implements AutoCloseable {

	final Connection connection;

	int depth;

	private boolean rollback;

	TXHandle(Connection connection) {
		this.connection = connection;
	}

	public void markRollback() {
		rollback = true;
	}

	@Override
	public void close() {
		if (--depth > 0) {
			return;
		}
		TX.CURRENT.remove();
		try (Connection c = connection) {
			if (rollback) {
				c.rollback();
			} else {
				c.commit();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
