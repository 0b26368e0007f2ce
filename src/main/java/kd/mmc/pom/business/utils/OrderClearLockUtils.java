/*
 * Deletes maintenance orders of entity pom_mroorder in one of two ways. One way loads the orders
 * and runs the platform "delete" operation, returning its joined error text. The other runs a
 * batch SQL delete on the primary key. The class also releases locks on documents, converting
 * their Long ids to strings first.
 */
package kd.mmc.pom.business.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bd.mpdm.common.mftorder.utils.OrderOpUtils;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.LockServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 检修工单的删除与释放锁
 */
public class OrderClearLockUtils {

	private static final String MROORDERENTITYNUMBER = "pom_mroorder";

	public static OperateOption getOperateOption() {
		return OperateOption.create();
	}

	/**
	 * 删除检修工单，返回错误信息，成功时为空串
	 */
	public static String deleteOrders(Set<Long> ids) {
		// Loads full objects, typed from a fresh empty pom_mroorder instance, because
		// executeOperate is passed objects here rather than ids.
		DynamicObject[] orders = BusinessDataServiceHelper.load(ids.toArray(),
				BusinessDataServiceHelper.newDynamicObject(MROORDERENTITYNUMBER).getDynamicObjectType());
		OperationResult result = OperationServiceHelper.executeOperate("delete", MROORDERENTITYNUMBER, orders, getOperateOption());
		// An empty string means the operation produced no error messages.
		return OrderOpUtils.getErrDetail(result);
	}

	/**
	 * 直接从数据库删除检修工单
	 */
	public static void deleteOrdersByDB(Set<Long> ids) {
		List<Object[]> params = new ArrayList<>(ids.size());
		for (Long id : ids) {
			// Each row is a one-element array that binds the single fid placeholder.
			params.add(new Object[]{id});
		}
		DB.executeBatch(new DBRoute("scm"), "delete from t_pom_mroorder where fid = ?", params);
	}

	/**
	 * 空数据判定
	 */
	public static boolean isNullList(List aList) {
		return aList == null || aList.isEmpty();
	}

	/**
	 * long数组转为String数组
	 */
	public static List<String> toListString(List<Long> longList) {
		List<String> strings = new ArrayList<>(longList.size());
		for (Long value : longList) {
			// String.valueOf maps a null element to "null"; a null list throws a
			// NullPointerException at size().
			strings.add(String.valueOf(value));
		}
		return strings;
	}

	/**
	 * 释放单据的锁
	 */
	public static void clearLockData(List<Long> idLongList, String entityNumber) {
		// Lock keys are strings, so ids are converted first, e.g. 100L becomes "100".
		LockServiceHelper.release(entityNumber, toListString(idLongList));
	}
}
