// 平台替身 (stand-in for the kd.bos platform): 操作选项
package kd.bos.dataentity;

public class OperateOption {

	public static OperateOption create() {
		return new OperateOption();
	}
}
