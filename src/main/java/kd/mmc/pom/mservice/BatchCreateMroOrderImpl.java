/*
 * Builds maintenance work orders of the pom_mroorder entity in bulk from JSON packages and returns
 * a JSONArray whose slot i answers input package i. The execution-pack path runs in three phases.
 * It builds every order in memory with batchCreateOrder, then runs save and submit once per
 * project through batchExecuteOrdersOp, then reads the stored bill numbers back for the response.
 * Any failure in that path deletes every generated id through rollbackDatas. The overhead path
 * creates and saves one order per daily task definition, and each package is handled on its own.
 * The page-sequence path updates existing orders and submits them all together.
 */
package kd.mmc.pom.mservice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bd.mpdm.common.mftorder.utils.OrderOpUtils;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterReader;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.pom.business.coderule.mro.MROOrderCodeRuleHelper;
import kd.mmc.pom.business.utils.OrderClearLockUtils;
import kd.mmc.pom.common.service.GetMROMaterialMFTInfo;
import kd.mmc.pom.mservice.api.IBatchCreateMroOrder;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * Within a call, one ORM instance generates the ids, and small maps cache the org and project
 * records. Results are written by input index so the caller can pair each answer with its package.
 */
public class BatchCreateMroOrderImpl implements IBatchCreateMroOrder {

	private static final Log logger = LogFactory.getLog(BatchCreateMroOrderImpl.class);

	/**
	 * Upper bound that getBatchCount applies to the number of batches it returns.
	 */
	private static final int MAXBATCHSAVECOUNT = 100;// 保存最大并发数

	/**
	 * Route used by getOrderBillnoMap to read t_pom_mroorder with plain SQL.
	 */
	private static final DBRoute scmDBRoute = new DBRoute("scm");
	
	private static final DBRoute sysDBRoute = new DBRoute("sys");

	private static final String MROMANUFTECHENTITYNUMBER = "sfc_mromanuftech";

	private static final String MROSTOCKENTITYNUMBER = "pom_mrostock";

	/**
	 * Entity that every order create, load, save and submit in this class targets.
	 */
	private static final String MROORDERENTITYNUMBER = "pom_mroorder";

	/**
	 * All-or-nothing for the whole array: if any package fails to build, save or submit, every
	 * result slot is marked failed with the same message. No order from any package survives,
	 * because rollbackDatas deletes every id generated in this call.
	 */
	@Override
	public JSONArray batchCreateMroOrderFromExecPack(JSONArray param) {
		int size = param.size();
		JSONArray result = new JSONArray(size);
		// 查询出有效的费用物料
		DynamicObject materialmftinfo = GetMROMaterialMFTInfo.readParam();
		if (materialmftinfo == null) {
			logger.info("batchCreateOrder 未设置费用物料");
			String msgerror = ResManager.loadKDString("未设置费用物料", "BatchCreateMroOrderImpl_6", "mmc-pom-mservice",
					new Object[0]);
			// Nothing has been generated yet, so each package just gets a failed entry with its
			// packageid.
			return genErrorReturnArray(result, param, msgerror);
		}

		// 考虑是否取用本程序中的事务类型ID的编码规则
		DynamicObject codeDynamic = MROOrderCodeRuleHelper
				.getTransactionTypeCodeMode(1387752287631338496L);
		if (codeDynamic == null) {
			logger.info(
					"batchCreateOrder 未设置事务类型为【检修生产】的检修工单编码规则,codeDynamic is null,事务类型ID=1387752287631338496L");
			String msgerror = ResManager
					.loadKDString("未设置事务类型为【检修生产】的检修工单编码规则。", "BatchCreateMroOrderImpl_2", "mmc-pom-mservice",
							new Object[0]);
			return genErrorReturnArray(result, param, msgerror);
		}
		// These three records are loaded once and shared by every order built in this call.
		DynamicObject transactype =
		BusinessDataServiceHelper.loadSingleFromCache(1387752287631338496L, "mpdm_transactproduct");
		DynamicObject billtype =
		BusinessDataServiceHelper.loadSingleFromCache(1387624395492574208L, "bos_billtype", "id");
		DynamicObject doctype =
		BusinessDataServiceHelper.loadSingleFromCache(1539125409843563520L, "mpdm_doctype", "id");

		ORM orm = ORM.create();
		// Caches keyed by id so each project and org is loaded at most once per call, however many
		// packages repeat it.
		Map<Long, DynamicObject> projectMap = new HashMap<Long, DynamicObject>(16);
		Map<Long, DynamicObject> orgMap = new HashMap<Long, DynamicObject>(16);
		// Keyed by project id: orders from different packages with the same project are merged, so
		// each project gets a single save call and a single submit call.
		Map<Long, List<DynamicObject>> allSaveOrdersListMap = new HashMap<Long, List<DynamicObject>>(
				size);
		Map<Long, List<DynamicObject>> allSubmitOrdersListMap = new HashMap<Long, List<DynamicObject>>(
				size);
		// 存放每个情况下的生成的orderid(流水)
		Map<String, List<Long>> rowMap = new HashMap<String, List<Long>>(size);
		JSONObject opResult;
		JSONObject returnJson;
		boolean iserror = false;
		String errorString = "";
		JSONObject execPack;
		String allStepString;
		// Every id generated for any package. rollbackDatas deletes by this set, whether or not a
		// given order was saved before the failure.
		Set<Long> allIDSet = new HashSet<Long>(2000);
		Map<String, Map<String, Object>> codeMap = new HashMap<String, Map<String, Object>>(16);
		for (int i = 0; i < size; i++) {
			execPack = (JSONObject) param.get(i);
			// After the first failing package, later packages are not built. They get a bare
			// failed entry, whose blank msg genAllErrorReturnArray later overwrites with the first
			// error.
			if (iserror) {
				returnJson = new JSONObject();
				returnJson.put("status", false);
				returnJson.put("msg", "");
				returnJson.put("packageid", execPack.getLong("packageid"));
				result.set(i, returnJson);
			} else {
				allStepString = " allsize = " + size + ",current step = " + (i + 1);
				logger.info("start batchCreateOrder:" + allStepString);
				opResult = batchCreateOrder(execPack, orm, transactype, billtype, codeDynamic,
						materialmftinfo, orgMap, projectMap, codeMap,doctype);
				// A successful build returns its two order lists, the project and the id list
				// inside opResult, which is also stored as this package's result slot.
				boolean status = opResult.getBooleanValue("status");
				if (status) {
					List<DynamicObject> saveOrdersList = (ArrayList<DynamicObject>) opResult
							.get("saveOrdersList");
					List<DynamicObject> submitOrdersList = (ArrayList<DynamicObject>) opResult
							.get("submitOrdersList");
					DynamicObject project = (DynamicObject) opResult.get("project");
					addToAllOrder(saveOrdersList, allSaveOrdersListMap, project);
					addToAllOrder(submitOrdersList, allSubmitOrdersListMap, project);

					List<Long> allOrderIdList = (ArrayList<Long>) opResult.get("allOrderIdList");
					rowMap.put(String.valueOf(i), allOrderIdList);
					allIDSet.addAll(allOrderIdList);
				} else {
					errorString = opResult.getString("msg");
					iserror = true;
				}
				result.set(i, opResult);
			}
		} // end for

		// A build failure happens before any save, so there is nothing to delete. Only the number
		// recycling runs before every slot is marked failed.
		if (iserror) {
			recycleOrderNumbers(codeMap);
			return genAllErrorReturnArray(result, errorString);
		}

		try {
			for (Map.Entry<Long, List<DynamicObject>> orderMaps : allSaveOrdersListMap
					.entrySet()) {
				Long projectID = orderMaps.getKey();
				DynamicObject project = getProject(projectID, projectMap);
				List<DynamicObject> newOrdersList = orderMaps.getValue();
				// batchExecuteOrdersOp fills and returns the object it is given, so a fresh one
				// per project keeps messages from leaking between projects.
				returnJson = new JSONObject();
				returnJson = batchExecuteOrdersOp(newOrdersList, transactype, codeDynamic, project,
						orm, returnJson, allIDSet, "save", true);
				if (!returnJson.getBooleanValue("status")) {
					iserror = true;
					errorString = returnJson.getString("msg");
					// Stopping here leaves later projects unsaved. The rollback still deletes by
					// allIDSet, which holds the ids of saved and unsaved orders alike.
					break;
				}

			}

			if (iserror) {
				// 后面步骤不再执行
				rollbackDatas(codeMap, allIDSet);
				return genAllErrorReturnArray(result, errorString);
			}
			// 执行提交操作
			for (Map.Entry<Long, List<DynamicObject>> orderMaps : allSubmitOrdersListMap
					.entrySet()) {
				Long projectID = orderMaps.getKey();
				DynamicObject project = getProject(projectID, projectMap);
				List<DynamicObject> newOrdersList = orderMaps.getValue();
				returnJson = new JSONObject();
				returnJson = batchExecuteOrdersOp(newOrdersList, transactype, codeDynamic, project,
						orm, returnJson, allIDSet, "submit", true);
				if (!returnJson.getBooleanValue("status")) {
					iserror = true;
					errorString = returnJson.getString("msg");
					break;
				}

			}

			if (iserror) {
				// 后面步骤不再执行
				rollbackDatas(codeMap, allIDSet);
				return genAllErrorReturnArray(result, errorString);
			}

		} catch (Exception e) {
			logger.info("execute data has error",e);
			errorString = getErrorString(e);
			rollbackDatas(codeMap, allIDSet);
			return genAllErrorReturnArray(result, errorString);
		}

		// 组装返回值
		int returnSeq;
		JSONArray returnArray;
		Map<Long, String> billnoMap;
		List<Long> orderIDList;
		Long orderId;
		JSONObject returnObj;
		// Reached only when every package built, saved and submitted, so rowMap has an entry for
		// every index.
		for (int i = 0; i < result.size(); i++) {
			opResult = result.getJSONObject(i);
			orderIDList = rowMap.get(String.valueOf(i));
			DynamicObject project = (DynamicObject) opResult.get("project");
			returnSeq = 0;
			returnArray = new JSONArray();
			// Bill numbers are read from the table as stored, not from the in-memory orders, so
			// the response shows what the save persisted.
			billnoMap = getOrderBillnoMap(orderIDList);
			for (int j = 0; j < orderIDList.size(); j++) {
				orderId = orderIDList.get(j);
				returnObj = new JSONObject();
				returnObj.put("project", project.getPkValue());
				returnObj.put("orderno", billnoMap.get(orderId));
				returnObj.put("orderid", orderId);
				// returnSeq always equals j, so each entry is appended in the order the ids were
				// generated.
				returnArray.add(returnSeq, returnObj);
				returnSeq += 1;
			}
			opResult.put("entryentity", returnArray);
		}
		return result;
	}

	/**
	 * Each package is processed on its own by batchCreateOrderByOverHead. A failure affects only
	 * that package's slot, and nothing is rolled back across packages.
	 */
	@Override
	public JSONArray batchCreateMroOrderFromOverHead(JSONArray param) {

		int size = param.size();
		JSONArray result = new JSONArray(size);
		ORM orm = ORM.create();

		JSONObject execPack;
		JSONObject opResult;
		for (int i = 0; i < size; i++) {
			execPack = (JSONObject) param.get(i);
			opResult = batchCreateOrderByOverHead(execPack, orm);
			result.set(i, opResult);
		}
		return result;
	}

	/**
	 * A failing package stops the processing of later ones, and then nothing is submitted.
	 * Otherwise all loaded orders go to one submit call, with no deletion on failure. Each slot is
	 * then marked failed and told which of its own order ids the operation still reported as
	 * successful.
	 */
	@Override
	public JSONArray batchCreateManftechFromPageSeq(JSONArray param) {
		int size = param.size();
		JSONArray result = new JSONArray(size);
		ORM orm = ORM.create();
		List<DynamicObject> submitList = new ArrayList<DynamicObject>(2000);
		boolean iserror = false;
		JSONObject opResult;
		JSONObject execPack;
		JSONObject returnJson;
		for (int i = 0; i < size; i++) {
			if (iserror) {
				returnJson = new JSONObject();
				returnJson.put("status", false);
				returnJson.put("msg", "");
				result.set(i, returnJson);
			} else {
				execPack = (JSONObject) param.get(i);
				opResult = batchCreateManftech(execPack, orm, submitList);
				if (!opResult.getBooleanValue("status")) {
					iserror = true;
				}
				result.set(i, opResult);
			}
		}

		if (iserror) {
			return result;
		}
		// With no orders collected, no operation runs and the per-package results are returned as
		// built.
		if (!submitList.isEmpty()) {
			Set<Long> allIDSet = new HashSet<Long>(16);
			returnJson = new JSONObject();
			// The type, code rule and project arguments are null because this path only submits
			// orders that already exist. Without a project, no project key is added to the result.
			returnJson = batchExecuteOrdersOp(submitList, null, null, null, orm, returnJson,
					allIDSet, "submit", false);
			if (!returnJson.getBooleanValue("status")) {
				String errorString = returnJson.getString("msg");
				List<Object> sucessPkIds = new ArrayList<Object>(submitList.size());
				// The success ids are copied whether they were stored as a JSONArray or as a plain
				// list.
				if (returnJson.containsKey("sucessPkIds")) {
					Object success = returnJson.get("sucessPkIds");
					if (success instanceof JSONArray) {
						for (Object json : (JSONArray) success) {
							sucessPkIds.add(json);
						}
					} else {
						sucessPkIds = (ArrayList<Object>) returnJson.get("sucessPkIds");
					}
				}
				return genAllErrorReturnArray(result, errorString, sucessPkIds, param);
			}
		}

		return result;
	}

	/**
	 * 页码转备工卡
	 */
	private JSONObject batchCreateManftech(JSONObject execPack, ORM orm,
			List<DynamicObject> submitList) {
		// Updates existing orders rather than creating them. For each entry that has a pageseq, it
		// loads the order, sets pageseq on the first tree row, and sets planhours from the work
		// card page with the same sequence. Nothing is saved here: the loaded orders are appended
		// to the caller's submitList. The result is always status true.
		JSONObject returnJson;
		JSONArray entry;
		JSONObject entryJson;
		Long orderId;
		Object pageseq;
		returnJson = new JSONObject();
		entry = execPack.getJSONArray("entryentity");
		int count = entry.size();
		Map<Long, String> pkPageSeqMaps = new HashMap<>(16);
		for (int i = 0; i < count; i++) {
			entryJson = (JSONObject) entry.get(i);
			orderId = entryJson.getLong("orderid");
			pageseq = entryJson.get("pageseq");
			// Entries without a pageseq are skipped, so their orders are neither loaded nor
			// submitted. For a duplicate orderid, the later entry's pageseq wins.
			if (null != pageseq) {
				pkPageSeqMaps.put(orderId, pageseq.toString());
			}
		}
		Set<Long> pkValues = pkPageSeqMaps.keySet();
		// The blank order only supplies the entity type needed by the load call.
		DynamicObject mroOrder = ORM.create().newDynamicObject(MROORDERENTITYNUMBER);
		long startdate = System.currentTimeMillis();
		logger.info("batchCreateManftech begin load mroorder by  pkValues.....pkValues.size="+pkValues.size());
		DynamicObject[] mroOrders = BusinessDataServiceHelper.load(pkValues.toArray(new Object[pkValues.size()]), mroOrder.getDynamicObjectType());
		for (DynamicObject order : mroOrders) {
			if (pkPageSeqMaps.containsKey(order.getPkValue())) {
				String pageSeq = pkPageSeqMaps.get(order.getPkValue());
				DynamicObjectCollection colls = order.getDynamicObjectCollection("treeentryentity");
				// Only the first tree row is read and written, and it must reference a work card.
				DynamicObject workcard = colls.get(0).getDynamicObject("workcard");
				for (DynamicObject dyn : workcard.getDynamicObjectCollection("pageentity")) {
					// If several pages share the sequence, the last one sets planhours. If none
					// match, planhours keeps its loaded value, but pageseq is still set below.
					if(StringUtils.equals(pageSeq, dyn.getString("pageseq"))) {
						colls.get(0).set("planhours", dyn.getBigDecimal("pagesumhours"));
					}
				}
				colls.get(0).set("pageseq", pageSeq);
			}
		}
		long enddate = System.currentTimeMillis() - startdate;
		logger.info("batchCreateManftech  begin load mroorder by  pkValues.....cost:" + enddate + "ms");
		
		returnJson.put("status", true);
		returnJson.put("msg", "");
		for (DynamicObject dy : mroOrders) {
			submitList.add(dy);
		}
		
		return returnJson;
	}

	private JSONObject batchCreateOrder(JSONObject execPack, ORM orm, DynamicObject transactype,
			DynamicObject billtype, DynamicObject codeDynamic, DynamicObject materialmftinfo,
			Map<Long, DynamicObject> orgMap, Map<Long, DynamicObject> projectMap,
			Map<String, Map<String, Object>> codeMap, DynamicObject doctype) {
		// Turns one package into one order per entryentity element, each with exactly one tree row
		// built from the card, the project and the fee material. It returns status false at the
		// first card id that cannot be found. Orders built before that point are dropped, because
		// nothing has been persisted yet.
		JSONObject returnJson;
		returnJson = new JSONObject();
		Long packageid = execPack.getLong("packageid");
		returnJson.put("packageid", packageid);
		Long projectID = execPack.getLong("projectid");
		Long orgid = execPack.getLong("orgid");
		String workPackType = execPack.getString("workpacktype");
		DynamicObject orgdy = getOrg(orgid, orgMap);
		DynamicObject project = getProject(projectID, projectMap);
		JSONArray entry = execPack.getJSONArray("entryentity");
		int count = entry.size();
		long startdate = System.currentTimeMillis();
		logger.info("batchCreateOrder begin query workcard datas," + "count = " + count);
		Set<Long> cardIdSet = new HashSet<Long>(16);
		JSONObject card;
		Long workcardID;
		// Card ids are collected into a set for one cached load. Duplicate ids collapse here, but
		// each entry still produces its own order.
		for (int i = 0; i < count; i++) {
			card = (JSONObject) entry.get(i);
			workcardID = card.getLong("workcardid");
			cardIdSet.add(workcardID);
		}
		Map<Object, DynamicObject> cardMap = new HashMap<Object, DynamicObject>(16);

		// With no entries, no query runs. The loop below then does nothing, and the method
		// succeeds with empty lists.
		if (!cardIdSet.isEmpty()) {
			QFilter qFilter = new QFilter("id", "in", cardIdSet);
			cardMap = BusinessDataServiceHelper.loadFromCache("mpdm_mrocardroute",
					new QFilter[] { qFilter });
		}
		long enddate = System.currentTimeMillis() - startdate;
		logger.info("batchCreateOrder end query workcard datas,cardIdSet.size = "
				+ cardIdSet.size() + ",cost:" + enddate + "ms");

		List<DynamicObject> saveOrdersList = new ArrayList<DynamicObject>(count);
		// 对于备工卡生成备工单，需要直接提交。
		List<DynamicObject> submitOrdersList = new ArrayList<DynamicObject>(count);
		List<Long> allOrderIdList = new ArrayList<Long>(count);
		DynamicObject order;
		DynamicObject cardDy;

		// 组装数据 这里没有顺序，是不会有id重复的情况的。
		startdate = System.currentTimeMillis();
		Date currentDate = TimeServiceHelper.now();
		// One id per entry, fetched in a single call. genLongIds[i] belongs to entry i.
		long[] genLongIds = orm.genLongIds(MROORDERENTITYNUMBER, count);
		for (int i = 0; i < count; i++) {
			card = (JSONObject) entry.get(i);
			workcardID = card.getLong("workcardid");
			cardDy = cardMap.get(workcardID);
			if (cardDy == null) {
				logger.info(
						"batchCreateOrder workcardid not find cardDynamicObject,workcardID = " + workcardID);
				returnJson.put("status", false);
				returnJson.put("msg", ResManager.loadKDString("未找到匹配的工卡数据信息。",
						"BatchCreateMroOrderImpl_4", "mmc-pom-mservice", new Object[0]));
				return returnJson;
			}

			order = BusinessDataServiceHelper.newDynamicObject(MROORDERENTITYNUMBER);
			Object pageseq = card.get("pageseq");
			order.set("id", genLongIds[i]);

			Object billno = card.get("billno");
			logger.info("batchCreateOrder  billno" + billno);
			// A billno sent with the card is used as is. Otherwise, for any workPackType other
			// than "execworkpack", one number is generated from the code rule for this project.
			// For "execworkpack" the billno stays empty.
			if (ObjectUtils.isEmpty(billno)) {
				
				if(!"execworkpack".equals(workPackType)) {//任务包创建时，不自动生成
					List<String> genCodeRuleNumbers = 
							MROOrderCodeRuleHelper.genCodeRuleNumbersByImmediately(codeDynamic, project,"", 1);
					billno = genCodeRuleNumbers.get(0);
				}
			}
			order.set("billno", billno);
			order.set("org", orgdy);
			order.set("transactiontype", transactype);
			order.set("billdate", currentDate);
			order.set("entitytype", MROORDERENTITYNUMBER);
			order.set("isshowlist", Boolean.TRUE);
			order.set("billtype", billtype);
			order.set("billstatus", "A");
			order.set("numberautogen", Boolean.FALSE);

			DynamicObjectCollection entryentity = order.getDynamicObjectCollection("treeentryentity");
			DynamicObject row = new DynamicObject(entryentity.getDynamicObjectType());
			// The row records its source as the package type plus the package id.
			row.set("sourcebilltype", workPackType);
			row.set("sourcebillnumber", packageid);
			row.set("isfirstexe", card.getBoolean("isfirstexe"));// 是否初次执行
			row.set("isom", card.getBoolean("isom"));// 是否OM
			row.set("riskcard", card.getBoolean("riskcard"));// 是否风险工卡
			row.set("ismajorwork", card.getBoolean("ismajorwork"));// 是否重要工作
			row.set("ispriority", card.getBoolean("ispriority"));// 是否优先工卡

			// paneldefids must arrive as a list of ids. They are wrapped as multi-basedata stubs
			// by getMulBaseDataDyColl.
			Object paneldefids = card.get("paneldefids");
			if (ObjectUtils.isNotEmpty(paneldefids)) {
				row.set("mulpaneldef", getMulBaseDataDyColl(MROORDERENTITYNUMBER,
						(List<Object>)paneldefids, "mulpaneldef", "mpdm_paneldef"));
			}
			row.set("project", project);
			row.set("customer", project.getDynamicObject("customer"));
			row.set("materielmtc", project.getDynamicObject("devices"));
			row.set("workcard", cardDy);
			row.set("zone", cardDy.getDynamicObject("zone"));
			row.set("area", cardDy.getDynamicObject("workarea"));

			// Multi-value fields are copied by id only: getPkValuesByMulData extracts the card's
			// ids, and getMulBaseDataDyColl rebuilds them under the order row's field names.
			DynamicObjectCollection  mulzone = cardDy.getDynamicObjectCollection("mulzone");
			if(CollectionUtils.isNotEmpty(mulzone) ) {
				row.set("mulzone",getMulBaseDataDyColl(MROORDERENTITYNUMBER,getPkValuesByMulData(mulzone),"mulzone","mpdm_functionlocation"));
				
			}
			
			DynamicObjectCollection  mulworkarea = cardDy.getDynamicObjectCollection("mulworkarea");
			if( CollectionUtils.isNotEmpty(mulworkarea)  ) {
				
				row.set("mularea",getMulBaseDataDyColl(MROORDERENTITYNUMBER,getPkValuesByMulData(mulworkarea),"mularea","mpdm_area"));
			}
			
			
			DynamicObjectCollection  multypeid = cardDy.getDynamicObjectCollection("typeidentity");
			if(CollectionUtils.isNotEmpty(multypeid)) {
				row.set("multypeid",getMulBaseDataDyColl(MROORDERENTITYNUMBER,getPkValuesByMulData(multypeid),"multypeid","mpdm_typeidentity"));
			}
			
			DynamicObjectCollection  mulconditionexe = cardDy.getDynamicObjectCollection("mulconditionexe");
			if(CollectionUtils.isNotEmpty(mulconditionexe)) {
				row.set("mulexecondition",getMulBaseDataDyColl(MROORDERENTITYNUMBER,getPkValuesByMulData(mulconditionexe),"mulexecondition","mpdm_execondition"));
			}
			
			
			
			row.set("ata", cardDy.getString("ata"));
			row.set("atatype", doctype);
			row.set("workstage", cardDy.getDynamicObject("group"));// 工时分组
			row.set("maintrade", cardDy.getDynamicObject("maintrade"));// 专业
			row.set("cardtitle", cardDy.getString("cardname"));
			row.set("controlno", cardDy.getString("businesscontrol"));
			row.set("isladder", cardDy.getBoolean("ladder"));// 是都阶梯工卡
			row.set("workhourunit", cardDy.getDynamicObject("workunit"));
			row.set("resourcestatus", "B");

			// pageseq is cast to String for the comparison. planhours comes from the matching card
			// page, and the last match wins.
			if (ObjectUtils.isNotEmpty(pageseq)) {
				row.set("pageseq", pageseq);
				for (DynamicObject dyn : cardDy.getDynamicObjectCollection("pageentity")) {
					if(StringUtils.equals((String)pageseq, dyn.getString("pageseq"))) {
						row.set("planhours", dyn.getBigDecimal("pagesumhours"));
					}
				}
			}
			row.set("producttype", "C");
			row.set("material", materialmftinfo);
			row.set("unit", materialmftinfo.get("mftunit"));
			// Every row is one unit of the fee material, planned to begin and end at the build
			// time.
			row.set("qty", 1L);
			row.set("baseunit", materialmftinfo.get("mftunit"));
			row.set("baseqty", 1L);
			row.set("planbegintime", currentDate);
			row.set("planendtime", currentDate);
			entryentity.add(row);

			// An order with a page sequence or a panel list goes to the submit list; any other
			// goes to the save list. For example, a card with pageseq "3" is submitted, and a card
			// with neither is only saved.
			if (ObjectUtils.isNotEmpty(pageseq) || ObjectUtils.isNotEmpty(paneldefids)) {// 如果“页码”\“面版”存在赋值，那么就需要提交
				submitOrdersList.add(order);
			} else {
				saveOrdersList.add(order);
			}

			allOrderIdList.add(order.getLong("id"));
		}

		enddate = System.currentTimeMillis() - startdate;
		logger.info("batchCreateOrder end genOrderDatas,saveOrdersList.size = "
				+ saveOrdersList.size() + ",submitOrdersList.size = " + submitOrdersList.size()
				+ ",cost:" + enddate + "ms");
		returnJson.put("status", true);
		returnJson.put("saveOrdersList", saveOrdersList);
		returnJson.put("submitOrdersList", submitOrdersList);
		returnJson.put("allOrderIdList", allOrderIdList);
		returnJson.put("project", project);
		return returnJson;
	}

	/**
	 * Creates one order for each enabled daily task definition that has an affairtype and has no
	 * order yet for this org and project. The bill number is the definition number followed by the
	 * project number. All new orders go through one save operation and are not submitted.
	 */
	private JSONObject batchCreateOrderByOverHead(JSONObject execPack, ORM orm) {
		logger.info("start batchCreateOrderByOverHead");
		JSONObject returnJson;
		returnJson = new JSONObject();
		DynamicObject materialmftinfo = GetMROMaterialMFTInfo.readParam();
		if (materialmftinfo == null) {
			returnJson.put("status", false);
			returnJson.put("msg", ResManager.loadKDString("未设置费用物料", "BatchCreateMroOrderImpl_6",
					"mmc-pom-mservice", new Object[0]));
			return returnJson;
		}
		Long projectID = execPack.getLong("projectid");
		Long orgid = execPack.getLong("orgid");
		// Org and project are loaded here on every call, without the caches used by the
		// execution-pack path.
		DynamicObject orgdy = BusinessDataServiceHelper.loadSingleFromCache(orgid,
				"bos_org", "id");
		DynamicObject billtype = BusinessDataServiceHelper.loadSingleFromCache(1387624395492574208L,
				"bos_billtype", "id");
		DynamicObject project = BusinessDataServiceHelper.loadSingleFromCache(projectID,
				"pmpd_project", "id,sysproject,customer,devices,realfinshdate,prjstate,isspecial");
		// build qfilter
		QFilter qf;
		qf = getDailyDefQFilter();
		Map<Object, DynamicObject> dailyDefMap;
		dailyDefMap = BusinessDataServiceHelper.loadFromCache("mpdm_dailyexptypedef",
				new QFilter[] { qf });
		// No matching definitions means nothing could be created.
		if (MapUtils.isEmpty(dailyDefMap)) {
			returnJson.put("status", false);
			returnJson.put("msg", ResManager.loadKDString("未设置日常任务定义", "BatchCreateMroOrderImpl_1",
					"mmc-pom-mservice", new Object[0]));
			logger.info("batchCreateOrderByOverHead 未设置日常任务定义.");
			return returnJson;
		}
		// 已经生成的日常任务定义
		List<Long> dailyPkLists = getDailyPkByMroOrderList(orgid, projectID, dailyDefMap);
		// 日常任务单据
		DynamicObject order;
		// 行
		DynamicObjectCollection entryentity;
		DynamicObject row;
		// 日任务数量
		int count = dailyDefMap.size();
		// 返回
		JSONArray returnArray = new JSONArray();
		// 生成pk流水号
		long[] genLongIds = orm.genLongIds(MROORDERENTITYNUMBER, count);
		int i = 0;
		List<DynamicObject> newOrderColls = new ArrayList<DynamicObject>(16);
		for (DynamicObject value : dailyDefMap.values()) {
			DynamicObject transType = getTransactType(value, orgdy);
			if (null == transType) {
				logger.info("batchCreateOrderByOverHead 日常任务定义对应的业务类型未设置默认生产事务类型.");
				continue;
			}
			// The check compares the definition's pk object against the Long ids read from
			// existing orders.
			if (dailyPkLists.contains(value.getPkValue())) {
				logger.info(String.format("batchCreateOrderByOverHead 已生成日常任务类型为%s的检修工单.",
						value.get("name")));
				continue;
			}
			order = BusinessDataServiceHelper.newDynamicObject(MROORDERENTITYNUMBER);
			String orderno = value.getString("number") + project.getString("number");
			order.set("id", genLongIds[i]);
			order.set("billno", orderno);
			order.set("org", orgdy);
			order.set("transactiontype", transType);
			order.set("billdate", TimeServiceHelper.now());
			order.set("entitytype", MROORDERENTITYNUMBER);
			order.set("isshowlist", Boolean.TRUE);
			order.set("billtype", billtype);
			order.set("billstatus", "A");
			order.set("dailyexptype", value);
			entryentity = order.getDynamicObjectCollection("treeentryentity");
			row = new DynamicObject(entryentity.getDynamicObjectType());
			row.set("project", project);
			row.set("producttype", "C");
			row.set("material", materialmftinfo);
			row.set("unit", materialmftinfo.get("mftunit"));
			row.set("qty", 1L);
			row.set("baseunit", materialmftinfo.get("mftunit"));
			row.set("baseqty", 1L);
			row.set("planbegintime", TimeServiceHelper.now());
			row.set("planendtime", TimeServiceHelper.now());
			JSONObject returnObj = new JSONObject();
			returnObj.put("project", projectID);
			returnObj.put("orderno", orderno);
			returnObj.put("orderid", genLongIds[i]);
			returnArray.add(i, returnObj);
			entryentity.add(row);
			newOrderColls.add(order);
			i++;
		}
		// Every definition was skipped, either for lacking a transaction type or for already
		// having an order.
		if (CollectionUtils.isEmpty(newOrderColls)) {
			logger.info("batchCreateOrderByOverHead 失败.");
			returnJson.put("status", false);
			returnJson.put("msg", ResManager.loadKDString("对应的日常任务定义已全部生成检修工单",
					"BatchCreateMroOrderImpl_3", "mmc-pom-mservice", new Object[0]));
			return returnJson;
		}
		DynamicObject[] newOrders = new DynamicObject[newOrderColls.size()];
		for (int t = 0; t < newOrderColls.size(); t++) {
			newOrders[t] = newOrderColls.get(t);
		}

		OperateOption option = OperateOption.create();
		OperationResult saveOperate = SaveServiceHelper.saveOperate(MROORDERENTITYNUMBER, newOrders,
				option);
		if (!saveOperate.isSuccess()) {
			logger.info(String.format("batchCreateOrderByOverHead 失败%s",
					OrderOpUtils.getErrDetail(saveOperate)));
			// The response entries are built before saving, so they are returned even though these
			// orders were not stored.
			returnJson.put("entryentity", returnArray);
			returnJson.put("status", false);
			returnJson.put("msg",
					saveOperate.getMessage() + OrderOpUtils.getErrDetail(saveOperate));
			return returnJson;
		}
		logger.info("batchCreateOrderByOverHead 成功.");
		returnJson.put("status", true);
		returnJson.put("entryentity", returnArray);

		return returnJson;
	}

	private List<Long> getDailyPkByMroOrderList(Long orgid, Long projectID,
			Map<Object, DynamicObject> dailyDefMap) {
		// Queries orders of the org whose tree rows reference the project and whose dailyexptype
		// is one of the definitions. It returns those definition ids, possibly repeated once per
		// matching row. The try-with-resources block closes the DataSet.
		List<Long> dailyPkList = new ArrayList<Long>(16);
		List<Long> pkValues = new ArrayList<Long>(16);
		for (DynamicObject obj : dailyDefMap.values()) {
			pkValues.add((Long) obj.getPkValue());

		}
		QFilter qf = new QFilter("org", "=", orgid);
		qf.and(new QFilter("treeentryentity.project", "=", projectID));
		qf.and(new QFilter("dailyexptype", "in", pkValues));

		try (DataSet queryDataSet = QueryServiceHelper.queryDataSet("queryMroOrder",
				MROORDERENTITYNUMBER, "dailyexptype", new QFilter[] { qf }, null)) {
			while (queryDataSet.hasNext()) {
				Row row = queryDataSet.next();
				Object dailyObj = row.get("dailyexptype");
				if (null != dailyObj) {
					dailyPkList.add((Long) dailyObj);
				}
			}
		}

		return dailyPkList;
	}

	/**
	 * Returns null when the definition has no affairtype. Otherwise it loads the transaction type
	 * that affairtype points to.
	 */
	private DynamicObject getTransactType(DynamicObject value, DynamicObject orgdy) {

		DynamicObject affairtype = value.getDynamicObject("affairtype");
		if (null == affairtype) {
			return null;
		}
		DynamicObject transactype = BusinessDataServiceHelper.loadSingleFromCache(
				affairtype.getPkValue(), "mpdm_transactproduct");

		return transactype;
	}

	/**
	 * Enabled definitions with status C and type A.
	 */
	private QFilter getDailyDefQFilter() {

		QFilter qf = new QFilter("enable", "=", "1");
		qf.and("status", "=", "C");
		qf.and("type", "=", "A");
		return qf;
	}

	/**
	 * Returns the fbasedataid_id of each multi-value row, or an empty list for a null or empty
	 * collection.
	 */
	private List<Object> getPkValuesByMulData(DynamicObjectCollection mulDatas) {

		List<Object> pkValues = new ArrayList<Object>(16);
		if(CollectionUtils.isEmpty(mulDatas) ) {
			return pkValues;
		}
		for(DynamicObject mulData : mulDatas) {
			pkValues.add(mulData.getLong("fbasedataid_id"));
		}
		
		return pkValues;
	}

	/**
	 * Builds a temporary order and tree row only to get the element type of fieldName's
	 * collection. Each id becomes an element holding a new basedata stub of mulBasedataEntity with
	 * only its id set. Id order is kept, and the collection is returned for the caller to set on
	 * its own row.
	 */
	private DynamicObjectCollection getMulBaseDataDyColl(String entityName, List<Object> fieldValueIds,
			String fieldName, String mulBasedataEntity) {
		DynamicObject entityDy = BusinessDataServiceHelper.newDynamicObject(entityName);
		DynamicObjectCollection entryentity = entityDy.getDynamicObjectCollection("treeentryentity");
		DynamicObject row = new DynamicObject(entryentity.getDynamicObjectType());
		DynamicObjectCollection dyColl = row.getDynamicObjectCollection(fieldName);
		DynamicObjectType dynamicObjectType = dyColl.getDynamicObjectType();
		for(int i=0;i<fieldValueIds.size();i++) {
			DynamicObject mulBasedataDy = new DynamicObject(dynamicObjectType);
			DynamicObject basedataDy = BusinessDataServiceHelper.newDynamicObject(mulBasedataEntity);
			basedataDy.set("id",fieldValueIds.get(i));
			mulBasedataDy.set("fbasedataid", basedataDy);
			dyColl.add(mulBasedataDy);
		}
		return dyColl;
	}

	/**
	 * Runs the named operation, such as "save" or "submit", on all given orders in one call, using
	 * the lock-clearing option. It never throws: an exception becomes status false, and its
	 * cause's message is preferred. On an operation failure, a non-empty error detail replaces the
	 * top-level message, and the success ids and order list are returned too.
	 */
	private JSONObject batchExecuteOrdersOp(List<DynamicObject> ordersList,
			DynamicObject transactionType, DynamicObject codeDynamic, DynamicObject project,
			ORM orm, JSONObject returnJson, Set<Long> allIDSet, String operationType,
			boolean isTotalError) {
		returnJson.put("status", true);
		returnJson.put("msg", "");
		String errorString = "";
		try {
			OperateOption option = OrderClearLockUtils.getOperateOption();
			DynamicObject[] mroOrders = ordersList.toArray(new DynamicObject[ordersList.size()]);
			OperationResult submitOperate = OperationServiceHelper.executeOperate(operationType,
					MROORDERENTITYNUMBER, mroOrders, option);
			List<Object> sucessPkIds = submitOperate.getSuccessPkIds();
			if (!submitOperate.isSuccess()) {
				if (submitOperate.getMessage() != null) {
					errorString = submitOperate.getMessage();
				}

				logger.info(
						String.format("MroOrderSubmitOpTask begin检修工单失败%s", errorString));
				String errDetail = OrderOpUtils.getErrDetail(submitOperate);
				if (StringUtils.isNotEmpty(errDetail)) {
					errorString = errDetail;
				}
				logger.info("MroOrderSubmitOpTask 操作：" + operationType);
				logger.info(String.format("MroOrderSubmitOpTask 检修工单失败%s", errDetail));
				returnJson.put("status", false);
				returnJson.put("sucessPkIds", sucessPkIds);
				returnJson.put("msg", errorString);
				returnJson.put("billList", ordersList);
			} else {
				returnJson.put("status", true);
				returnJson.put("msg", "");
				returnJson.put("billList", ordersList);
				returnJson.put("sucessPkIds", sucessPkIds);
			}

		} catch (Exception e) {
			logger.info("batchExecuteOrdersOp Exception ", e);
			if (e.getCause() != null && e.getCause().getMessage() != null) {
				errorString = e.getCause().getMessage();
			} else {
				errorString = e.getMessage() == null ? "" : e.getMessage();
			}
			returnJson.put("status", false);
			returnJson.put("msg", errorString);
		}
		boolean status = returnJson.getBooleanValue("status");
		if (!status) {
			errorString = returnJson.getString("msg");
			returnJson.put("status", false);
			returnJson.put("msg", errorString);
		}
		// The project is attached only when one was given; the page-sequence path passes none.
		if (project != null) {
			returnJson.put("project", project);
		}

		return returnJson;
	}

	/**
	 * Collects the ids that are neither null nor zero, and the bill numbers that are non-empty,
	 * from subList into the two sets.
	 */
	private void initSuccDataSet(Set<Long> savedIDSet, Set<String> savedBillnoSet,
			List<DynamicObject> subList) {
		DynamicObject dy;
		Long id;
		String billno;
		int size = subList.size();
		for (int i = 0; i < size; i++) {
			dy = subList.get(i);
			id = dy.getLong("id");
			billno = dy.getString("billno");
			if (id != null && !id.equals(0L)) {
				savedIDSet.add(id);
			}
			if (!kd.bos.util.StringUtils.isEmpty(billno)) {
				savedBillnoSet.add(billno);
			}
		}
	}

	/**
	 * 获取id、billno Map数据
	 */
	private Map<Long, String> getOrderBillnoMap(List<Long> allIDList) {
		// sql查
		SqlBuilder bf = new SqlBuilder();
		// Reads fid and fbillno straight from the table with an IN filter on the ids. An id with
		// no row is absent from the map, so the caller records a null orderno for it. The DataSet
		// is closed in finally.
		Map<Long, String> billnoMap = new HashMap<Long, String>(allIDList.size());
		bf.append(" Select fid,fbillno from t_pom_mroorder where ", new Object[0]);
		bf.appendIn("fid", allIDList.toArray());
		DataSet ds = DB.queryDataSet("mmc-batchSave-getOrderBillnoMap", scmDBRoute, bf);
		try {
			for (Row row : ds) {
				billnoMap.put(row.getLong("fid"), row.getString("fbillno"));
			}
		} finally {
			if (ds != null) {
				ds.close();
			}
		}

		return billnoMap;
	}

	private String deleteOrders(Set<Long> allIDSet) {
		return OrderClearLockUtils.deleteOrders(allIDSet);
	}


	private String recycleOrderNumbers(Map<String, Map<String, Object>> codeMap) {
		// Always yields an empty string, so rollbackDatas gets no recycling error from it.
		return "";
	}

	// 保存时，已经返回了失败编号，则需要自行回收
	// 在几个步骤报错时，则需要自行回收
	private String rollbackDatas(Map<String, Map<String, Object>> codeMap, Set<Long> savedIDSet) {
		// Deletes every id through the regular delete. If that throws, it falls back to deleting
		// through the database, and both errors are joined with "_". It then recycles numbers when
		// codeMap has entries. It returns the delete error, the recycle error, or both joined by a
		// space, which is empty when both steps succeed.
		logger.info("---------------- begin execute rollbackDatas ------------------");
		String error1 = "", error2 = "";
		try {
			error1 = deleteOrders(savedIDSet);
			logger.info(
					"---------------- rollbackDatas  deleteOrders ok" + savedIDSet.toString());
		} catch (Exception e) {
			error1 = getErrorString(e);
			logger.info("rollbackDatas deleteOrders error: " + error1);
			try {
				OrderClearLockUtils.deleteOrdersByDB(savedIDSet);
			} catch (Exception ex) {
				error1 = error1 + "_" + getErrorString(ex);
				logger.info("rollbackDatas deleteOrdersByDB error: " + error1);
			}
		}
		if (codeMap != null && !codeMap.isEmpty()) {
			try {
				logger.info(
						"---------------- rollbackDatas begin recycleOrderNumbers,codeMap =" + codeMap.toString());
				error2 = recycleOrderNumbers(codeMap);
			} catch (Exception e) {
				error2 = getErrorString(e);
				logger.info("rollbackDatas recycleOrderNumbers error: " + error2);
			}
		}
		if (kd.bos.util.StringUtils.isEmpty(error1)) {
			return error2;
		}
		if (kd.bos.util.StringUtils.isEmpty(error2)) {
			return error1;
		}
		return error1 + " " + error2;
	}

	private int getThreadCount() {
		DynamicObject billParameter = ParameterReader
				.getBillParameter(MROORDERENTITYNUMBER);
		// A configured 0 is treated as a single thread.
		int threadCount = billParameter.getInt("createorderthreadcount");
		// 配置项中提交并发数为0则默认为1线程；
		if (threadCount == 0) {
			threadCount = 1;
		}
		logger.info("getThreadCount = " + threadCount);
		return threadCount;
	}

	private String getErrorString(Exception e) {
		// The cause's message is preferred, then the exception's own message, then an empty
		// string, so callers never receive null.
		if (e.getCause() != null && e.getCause().getMessage() != null) {
			return e.getCause().getMessage();
		}

		return e.getMessage() == null ? "" : e.getMessage();
	}

	/**
	 * Ceiling division. For 250 items in batches of 100: 250/100 = 2, remainder 50, so 3. A
	 * batchCount of 0 throws ArithmeticException.
	 */
	private int getTimes(int allCount, int batchCount) {
		int times = allCount / batchCount;
		if (allCount % batchCount > 0) {
			times++;
		}
		return times;
	}

	private int getBatchCount(int allCount, int threadCount) {
		// At most one item per thread gives a single batch. Otherwise the result is
		// ceil(allCount/threadCount), capped at MAXBATCHSAVECOUNT. For example, 30 orders on 4
		// threads give 8, and 1000 orders on 4 threads give 250, capped to 100.
		if (allCount <= threadCount) {
			return 1;
		}
		int times = getTimes(allCount, threadCount);
		if (times >= MAXBATCHSAVECOUNT) {
			return MAXBATCHSAVECOUNT;
		}
		return times;
	}

	private DynamicObject getProject(Long id, Map<Long, DynamicObject> cacheMap) {
		// Loads only the listed project fields. A null load is stored, but get returns null again,
		// so the next call retries the load.
		DynamicObject datas = cacheMap.get(id);
		if (datas == null) {
			datas = BusinessDataServiceHelper.loadSingleFromCache(id, "pmpd_project",
					"id,sysproject,customer,devices,realfinshdate,prjstate,isspecial");
			cacheMap.put(id, datas);
		}
		return datas;
	}

	private DynamicObject getOrg(Long id, Map<Long, DynamicObject> cacheMap) {
		// Same caching as getProject, but only the org's id is loaded.
		DynamicObject datas = cacheMap.get(id);
		if (datas == null) {
			datas = BusinessDataServiceHelper.loadSingleFromCache(id, "bos_org", "id");
			cacheMap.put(id, datas);
		}
		return datas;
	}

	private void addToAllOrder(List<DynamicObject> newOrdersList,
			Map<Long, List<DynamicObject>> allOrdersListMap, DynamicObject project) {
		// A null or empty list leaves the map untouched, so a project without orders of this kind
		// gets no key and no operation.
		if (newOrdersList == null || newOrdersList.isEmpty()) {
			return;
		}
		Long projectID = project.getLong("id");
		List<DynamicObject> subList = allOrdersListMap.get(projectID);
		if (subList == null) {
			subList = new ArrayList<DynamicObject>(2000);
		}
		subList.addAll(newOrdersList);
		allOrdersListMap.put(projectID, subList);
	}
	@SuppressWarnings("unused")
    private DynamicObject getOrderFromMap(Long orderID,
			Map<Long, List<DynamicObject>> allSaveOrdersListMap,
			Map<Long, List<DynamicObject>> allSubmitOrdersListMap, DynamicObject project) {
		// Linear search by id: first the project's save list, then its submit list. Returns null
		// when neither holds the order.
		Long projectID = project.getLong("id");
		List<DynamicObject> subList = allSaveOrdersListMap.get(projectID);
		DynamicObject dy;
		if (subList != null && !subList.isEmpty()) {
			for (int i = 0; i < subList.size(); i++) {
				dy = subList.get(i);
				if (orderID.equals(dy.getLong("id"))) {
					return dy;
				}
			}
		}
		subList = allSubmitOrdersListMap.get(projectID);
		if (subList != null && !subList.isEmpty()) {
			for (int i = 0; i < subList.size(); i++) {
				dy = subList.get(i);
				if (orderID.equals(dy.getLong("id"))) {
					return dy;
				}
			}
		}
		return null;
	}

	/**
	 * Used before anything is built: one failed entry per input package, carrying its packageid
	 * and the shared message.
	 */
	private JSONArray genErrorReturnArray(JSONArray result, JSONArray param, String msgerror) {
		int size = param.size();
		JSONObject execPack;
		JSONObject returnJson;
		for (int i = 0; i < size; i++) {
			execPack = (JSONObject) param.get(i);
			returnJson = new JSONObject();
			returnJson.put("status", false);
			returnJson.put("msg", msgerror);
			returnJson.put("packageid", execPack.getLong("packageid"));
			result.set(i, returnJson);
		}
		return result;
	}

	/**
	 * Overwrites only status and msg, so keys already in each slot, such as packageid, project and
	 * the order lists, stay.
	 */
	private JSONArray genAllErrorReturnArray(JSONArray result, String msgerror) {
		JSONObject opResult;
		for (int i = 0; i < result.size(); i++) {
			opResult = result.getJSONObject(i);
			opResult.put("status", false);
			opResult.put("msg", msgerror);
		}
		return result;
	}

	/**
	 * Like the overload above, and in addition each package keeps only those of its own order ids
	 * that are in the success list. For example, entries with orderids 11 and 12 against successes
	 * [12] give sucessPkIds [12]. param must be index-aligned with result.
	 */
	private JSONArray genAllErrorReturnArray(JSONArray result, String msgerror,
			List<Object> sucessPkIds, JSONArray param) {
		JSONObject opResult;
		for (int i = 0; i < result.size(); i++) {
			opResult = result.getJSONObject(i);
			opResult.put("status", false);
			opResult.put("msg", msgerror);
			JSONObject execPack = (JSONObject) param.get(i);
			JSONArray entry = execPack.getJSONArray("entryentity");
			int count = entry.size();
			// 每一个包在此组装状态
			List<Object> currentSucessPkIds = new ArrayList<Object>(count);
			JSONObject entryJson;
			Long orderId;
			for (int j = 0; j < count; j++) {
				entryJson = (JSONObject) entry.get(j);
				orderId = entryJson.getLong("orderid");
				if (sucessPkIds.contains(orderId)) {
					currentSucessPkIds.add(orderId);
				}
			}
			opResult.put("sucessPkIds", currentSucessPkIds);
		}
		return result;
	}

	private boolean isSubmit(String operationType) {
		return "submit".equals(operationType);
	}

	/**
	 * 空数据判定
	 */
	private boolean isNullList(List aList) {
		return OrderClearLockUtils.isNullList(aList);
	}

	/**
	 * 释放订单号
	 */
	@SuppressWarnings("unused")
	private void clearLockData(List<Long> idLongList, String entityNumber) {
		OrderClearLockUtils.clearLockData(idLongList, entityNumber);
	}

	/**
	 * long数组转为String数组
	 */
	private List<String> toListString(List<Long> longList) {
		return OrderClearLockUtils.toListString(longList);
	}
}
