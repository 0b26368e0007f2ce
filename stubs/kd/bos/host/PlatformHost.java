// 宿主替身 (stand-in for the host platform): 像平台那样启动本模块的作业。
// upgrade <class>: 创建该升级服务，调用 beforeExecuteSqlWithResult，打印结果。
// <method> <param.json> <data.json>: 保存 data.json 中的平台数据（实体编码 -> 对象列表；嵌套对象为引用，
// 对象列表为分录，整数为 Long），经 IBatchCreateMroOrder 调用 BatchCreateMroOrderImpl 的该方法，
// 打印返回的数组和平台此后持有的检修工单。
package kd.bos.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.pom.mservice.BatchCreateMroOrderImpl;
import kd.mmc.pom.mservice.api.IBatchCreateMroOrder;

public class PlatformHost {

	public static void main(String[] args) throws Exception {
		if (args.length == 2 && "upgrade".equals(args[0])) {
			IUpgradeService service = (IUpgradeService) Class.forName(args[1]).getDeclaredConstructor().newInstance();
			UpgradeResult result = service.beforeExecuteSqlWithResult("", "", "scm", "");
			if (result == null) {
				System.out.println("upgrade result: none");
			} else {
				System.out.println("upgrade result: success=" + result.isSuccess() + ", log=" + result.getLog() + ", errorInfo=" + result.getErrorInfo());
			}
			return;
		}
		if (args.length == 3) {
			JSONArray param = JSON.parseArray(Files.readString(Path.of(args[1])));
			loadData(Files.readString(Path.of(args[2])));
			IBatchCreateMroOrder service = new BatchCreateMroOrderImpl();
			JSONArray result = (JSONArray) IBatchCreateMroOrder.class.getMethod(args[0], JSONArray.class).invoke(service, param);
			System.out.println(JSON.toJSONString(result, true));
			System.out.println("pom_mroorder:");
			for (DynamicObject bill : BusinessDataServiceHelper.stored("pom_mroorder").values()) {
				System.out.println(bill.getPkValue() + " " + bill.getString("billno") + " " + bill.getString("billstatus")
						+ " " + bill.getDynamicObjectCollection("treeentryentity"));
			}
			return;
		}
		System.err.println("usage: upgrade <class> | <method> <param.json> <data.json>");
		System.exit(2);
	}

	public static void loadData(String data) {
		for (Map.Entry<String, Object> entity : JSON.parseObject(data).entrySet()) {
			List<DynamicObject> objects = new ArrayList<>();
			for (Object json : (JSONArray) entity.getValue()) {
				objects.add(toDynamicObject(entity.getKey(), (JSONObject) json));
			}
			OperationResult saved = SaveServiceHelper.saveOperate(entity.getKey(), objects.toArray(new DynamicObject[0]), OperateOption.create());
			if (!saved.isSuccess()) {
				System.out.println(entity.getKey() + ": " + saved.getErrorMessages());
			}
		}
	}

	private static DynamicObject toDynamicObject(String name, JSONObject json) {
		DynamicObject object = new DynamicObject(new DynamicObjectType(name));
		json.forEach((property, value) -> {
			if (value instanceof JSONObject) {
				object.set(property, toDynamicObject(property, (JSONObject) value));
			} else if (value instanceof JSONArray) {
				for (Object row : (JSONArray) value) {
					object.getDynamicObjectCollection(property).add(toDynamicObject(property, (JSONObject) row));
				}
			} else {
				object.set(property, value instanceof Integer || value instanceof BigInteger ? ((Number) value).longValue() : value);
			}
		});
		return object;
	}
}
