// 平台替身 (stand-in for the kd.bos platform): 查询满足条件的业务数据，每个对象一行，引用给出其 id
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

	public static DataSet queryDataSet(String algoKey, String entityNumber, String selectFields, QFilter[] filters, String orderBys) {
		// orderBys is ignored, so rows keep storage order, whereas the platform sorts by them.
		List<Row> rows = new ArrayList<>();
		for (DynamicObject object : BusinessDataServiceHelper.loadFromCache(entityNumber, filters).values()) {
			Map<String, Object> values = new HashMap<>();
			for (String field : selectFields.split(",")) {
				values.put(field.trim(), QFilter.key(object.get(field.trim())));
			}
			rows.add(new Row(values));
		}
		return new DataSet(rows);
	}
}
