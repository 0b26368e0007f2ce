/*
 * Looks up the code rule set on a production transaction type and turns it into bill numbers.
 * getTransactionTypeCodeMode follows the type's coderule reference and loads that rule by its key.
 * genCodeRuleNumbersByImmediately reloads the rule, moves its stored lastserial forward by count
 * and saves it before building count numbers from the rule prefix, the data object's number and
 * the reserved serials.
 */
package kd.mmc.pom.business.coderule.mro;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bd.mpdm.common.mftorder.utils.OrderOpUtils;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 检修工单编码规则
 */
public class MROOrderCodeRuleHelper {

	/**
	 * 生产事务类型上设置的编码规则，未设置时返回 null
	 */
	public static DynamicObject getTransactionTypeCodeMode(Object transactionTypeId) {
		DynamicObject transactionType = BusinessDataServiceHelper.loadSingleFromCache(transactionTypeId, "mpdm_transactproduct");
		// A transaction type that is not found and a type whose coderule is empty both lead to
		// null.
		DynamicObject codeRule = transactionType == null ? null : transactionType.getDynamicObject("coderule");
		if (codeRule == null) {
			return null;
		}
		return BusinessDataServiceHelper.loadSingleFromCache(codeRule.getPkValue(), "bos_coderule");
	}

	/**
	 * 立即生成 count 个编号：前缀 + 数据的编码 + 流水号；流水号从库中读出、推进并保存（保存失败时抛出异常），
	 * 同一时刻只有一个请求推进流水号，编号不会重复
	 */
	public static synchronized List<String> genCodeRuleNumbersByImmediately(DynamicObject codeRule, DynamicObject dataObject, String orgId, int count) {
		// The rule is reloaded by id, and lastserial is read from this copy rather than from the
		// codeRule argument.
		DynamicObject rule = BusinessDataServiceHelper.loadSingle(codeRule.getPkValue(), "bos_coderule");
		long lastSerial = rule.getLong("lastserial");
		// The whole range lastSerial+1 to lastSerial+count is reserved and saved before any number
		// is built. For example, lastserial 4 and count 2 saves 6 and uses serials 5 and 6. The
		// synchronized method keeps two threads in this JVM from reading the same lastserial.
		rule.set("lastserial", lastSerial + count);
		OperationResult saveResult = SaveServiceHelper.saveOperate("bos_coderule", new DynamicObject[]{rule}, OperateOption.create());
		if (!saveResult.isSuccess()) {
			throw new IllegalStateException(ResManager.loadKDString("编码规则的流水号保存失败：", "MROOrderCodeRuleHelper_0",
					"mmc-pom-business", new Object[0]) + OrderOpUtils.getErrDetail(saveResult));
		}
		// A count of 0 gives an empty list after a save that leaves lastserial as it was.
		List<String> numbers = new ArrayList<>(count);
		for (int i = 1; i <= count; i++) {
			// A null prefix becomes empty, and the serial is zero-padded to five digits. For
			// example, prefix 'MRO-', number 'P200' and serial 5 give 'MRO-P20000005'. Serials
			// above 99999 print wider.
			numbers.add(Objects.toString(rule.getString("prefix"), "") + dataObject.getString("number") + String.format("%05d", lastSerial + i));
		}
		return numbers;
	}
}
