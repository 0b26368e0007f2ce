// 平台替身 (stand-in for the kd.bos platform): 操作结果：是否成功、提示、通过的主键、错误信息
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

	private String message;

	private final List<Object> successPkIds = new ArrayList<>();

	private final List<String> errorMessages = new ArrayList<>();

	public boolean isSuccess() {
		return errorMessages.isEmpty();
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<Object> getSuccessPkIds() {
		return successPkIds;
	}

	public List<String> getErrorMessages() {
		return errorMessages;
	}
}
