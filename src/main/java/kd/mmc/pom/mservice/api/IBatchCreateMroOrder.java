package kd.mmc.pom.mservice.api;

import com.alibaba.fastjson.JSONArray;

/**
 * 批量生成检修工单微服务
 */
public interface IBatchCreateMroOrder {

	/**
	 * 由执行包生成检修工单，每张工卡一张工单
	 */
	JSONArray batchCreateMroOrderFromExecPack(JSONArray param);

	/**
	 * 按日常任务定义为项目生成检修工单
	 */
	JSONArray batchCreateMroOrderFromOverHead(JSONArray param);

	/**
	 * 给检修工单设置页码并提交
	 */
	JSONArray batchCreateManftechFromPageSeq(JSONArray param);
}
