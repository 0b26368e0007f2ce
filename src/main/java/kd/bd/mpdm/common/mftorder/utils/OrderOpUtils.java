/*
 * Joins an operation result's error messages with single spaces into one string for reporting.
 */
package kd.bd.mpdm.common.mftorder.utils;

import kd.bos.entity.operate.result.OperationResult;

/**
 * 单据操作工具
 */
public class OrderOpUtils {

	/**
	 * 操作的错误信息，无错误时为空串
	 */
	public static String getErrDetail(OperationResult result) {
		return String.join(" ", result.getErrorMessages());
	}
}
