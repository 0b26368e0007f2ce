// 宿主替身 (stand-in for the host platform): 像平台那样启动本模块的作业。
// upgrade <class>: 创建该升级服务，调用 beforeExecuteSqlWithResult，打印结果。
package kd.bos.host;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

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
		System.err.println("usage: upgrade <class>");
		System.exit(2);
	}
}
