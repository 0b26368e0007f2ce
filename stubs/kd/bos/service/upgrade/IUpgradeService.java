// 平台替身 (stand-in for the kd.bos platform): 数据升级时平台调用的升级服务
package kd.bos.service.upgrade;

public interface IUpgradeService {

	UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
