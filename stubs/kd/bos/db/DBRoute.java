// 平台替身 (stand-in for the kd.bos platform): 数据库路由，所有路由都指向 DB 的同一个 JDBC 数据库
package kd.bos.db;

public class DBRoute {

	private final String routeKey;

	public DBRoute(String routeKey) {
		this.routeKey = routeKey;
	}

	@Override
	public String toString() {
		return routeKey;
	}
}
