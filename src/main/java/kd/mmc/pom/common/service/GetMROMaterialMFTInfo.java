/*
 * Reads the expense material production info set in the pom_mroorder bill parameter and reloads
 * that record from the bd_materialmftinfo cache by its primary key.
 */
package kd.mmc.pom.common.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.param.ParameterReader;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 检修工单的费用物料
 */
public class GetMROMaterialMFTInfo {

	/**
	 * 读取检修工单参数中设置的费用物料（物料生产信息），未设置时返回 null
	 */
	public static DynamicObject readParam() {
		DynamicObject billParameter = ParameterReader.getBillParameter("pom_mroorder");
		// Covers both a missing parameter and an unset field, and each returns null.
		DynamicObject materialmftinfo = billParameter == null ? null : billParameter.getDynamicObject("materialmftinfo");
		if (materialmftinfo == null) {
			return null;
		}
		// Reloads the referenced record by its pk value so callers get its bd_materialmftinfo
		// fields.
		return BusinessDataServiceHelper.loadSingleFromCache(materialmftinfo.getPkValue(), "bd_materialmftinfo");
	}
}
