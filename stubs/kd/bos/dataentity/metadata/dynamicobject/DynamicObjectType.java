// 平台替身 (stand-in for the kd.bos platform): 动态实体类型，只有名称
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicObjectType {

	private final String name;

	public DynamicObjectType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
