// 平台替身 (stand-in for the kd.bos platform): 执行单据操作。save 保存对象，submit 保存并置 billstatus 为 B，
// delete 删除对象；同时把对象的简单属性写入表 t_<实体编码> 中存在的 f<属性> 列（或删除其行）。
// 唯一的校验：单据编号 billno 为空的单据不通过，其余照常执行。
package kd.bos.servicehelper.operation;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OperationServiceHelper {

	/**
	 * option is ignored here, whereas the platform passes OperateOption variables on to the
	 * operation.
	 */
	public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] objects, OperateOption option) {
		OperationResult result = new OperationResult();
		String table = "t_" + entityNumber;
		List<String> columns = tableColumns(table);
		for (DynamicObject object : objects) {
			Object pk = QFilter.key(object.getPkValue());
			if ("delete".equals(operationKey)) {
				BusinessDataServiceHelper.stored(entityNumber).remove(pk);
			} else if (object.containsProperty("billno") && (object.getString("billno") == null || object.getString("billno").isBlank())) {
				result.getErrorMessages().add(String.format("单据 %s 的编号为空，不能执行操作 %s。", pk, operationKey));
				continue;
			} else {
				if ("submit".equals(operationKey)) {
					object.set("billstatus", "B");
				}
				BusinessDataServiceHelper.stored(entityNumber).put(pk, object);
			}
			writeTable(table, columns, "delete".equals(operationKey), object);
			result.getSuccessPkIds().add(pk);
		}
		if (!result.getErrorMessages().isEmpty()) {
			result.setMessage(String.format("操作 %s 失败。", operationKey));
		}
		return result;
	}

	private static List<String> tableColumns(String table) {
		List<String> columns = new ArrayList<>();
		try (Connection connection = DB.connect(); ResultSet rs = connection.getMetaData().getColumns(null, null, table.toUpperCase(), null)) {
			while (rs.next()) {
				columns.add(rs.getString("COLUMN_NAME").toLowerCase());
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return columns;
	}

	private static void writeTable(String table, List<String> tableColumns, boolean delete, DynamicObject object) {
		if (!tableColumns.contains("fid")) {
			return;
		}
		DBRoute route = new DBRoute("scm");
		if (delete) {
			DB.executeBatch(route, "delete from " + table + " where fid = ?", Collections.singletonList(new Object[]{object.getPkValue()}));
			return;
		}
		List<String> columns = new ArrayList<>(tableColumns);
		columns.removeIf(column -> !object.containsProperty(column.substring(1))
				|| object.get(column.substring(1)) instanceof DynamicObject || object.get(column.substring(1)) instanceof Collection);
		String marks = String.join(",", Collections.nCopies(columns.size(), "?"));
		DB.executeBatch(route, "merge into " + table + " (" + String.join(",", columns) + ") key (fid) values (" + marks + ")",
				Collections.singletonList(columns.stream().map(column -> object.get(column.substring(1))).toArray()));
	}
}
