// 平台替身 (stand-in for the kd.bos platform): 单据参数，即主键为表单编码的 bos_billparameter 对象
package kd.bos.param;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ParameterReader {

	public static DynamicObject getBillParameter(String formId) {
		return BusinessDataServiceHelper.loadSingleFromCache(formId, "bos_billparameter");
	}
}
