// 平台替身 (stand-in for the kd.bos platform): 保存操作
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class SaveServiceHelper {

	public static OperationResult saveOperate(String entityNumber, DynamicObject[] objects, OperateOption option) {
		return OperationServiceHelper.executeOperate("save", entityNumber, objects, option);
	}
}
