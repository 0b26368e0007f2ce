/*
 * Drives the batch MRO-order service against data loaded from stubs/data/mro-data.json. Before
 * each test the setup gives a fresh in-memory H2 database and reloads that data. Each test calls
 * one service method with a JSON array of requests. It then checks each request's status and
 * message, the bills read back through BusinessDataServiceHelper, and the bill numbers stored in
 * t_pom_mroorder. Failing cases also check that no bill was added, neither in the store nor in the
 * table.
 */
package kd.mmc.pom.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.PlatformHost;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mmc.pom.business.coderule.mro.MROOrderCodeRuleHelper;
import kd.mmc.pom.mservice.api.IBatchCreateMroOrder;

import org.junit.Before;
import org.junit.Test;

public class BatchCreateMroOrderTest {

	/**
	 * Incremented before every test, so each test opens its own named H2 memory database.
	 * DB_CLOSE_DELAY=-1 keeps that database alive between connections, and the INIT script creates
	 * the tables.
	 */
	private static int databaseNo;

	private final IBatchCreateMroOrder service = new BatchCreateMroOrderImpl();

	/**
	 * Two packs that share work card 12. Pack 1001 has card 11 with a pageseq and card 12 without
	 * one. Pack 1002 has card 13 with panel definitions and card 12 again. That makes four cards
	 * in all, so four rule numbers are expected.
	 */
	private static final String PACKAGES = "[{packageid: 1001, projectid: 200, orgid: 100, workpacktype: 'workpack', entryentity: [{workcardid: 11, pageseq: '2'}, {workcardid: 12}]},"
			+ "{packageid: 1002, projectid: 200, orgid: 100, workpacktype: 'workpack', entryentity: [{workcardid: 13, paneldefids: [51, 52]}, {workcardid: 12}]}]";

	/**
	 * Bill numbers present in t_pom_mroorder before any service call, sorted as savedBillnos
	 * returns them.
	 */
	private static final List<String> ORIGINAL_BILLNOS = Arrays.asList("D01P200", "MRO-2025-0001", "MRO-2025-0002");

	@Before
	public void platformData() throws Exception {
		System.setProperty("kd.db.url", "jdbc:h2:mem:mro" + (++databaseNo) + ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:db/scm.sql'");
		String data = Files.readString(Path.of("stubs/data/mro-data.json"));
		// Empties the stored objects of each entity named in the file before loading it again, so
		// bills saved by an earlier test do not remain.
		JSON.parseObject(data).keySet().forEach(entity -> BusinessDataServiceHelper.stored(entity).clear());
		PlatformHost.loadData(data);
	}

	private static DynamicObject bill(Object id) {
		return BusinessDataServiceHelper.loadSingleFromCache(id, "pom_mroorder");
	}

	private static DynamicObject firstRow(Object id) {
		// Throws IndexOutOfBoundsException when the bill has no treeentryentity rows.
		return bill(id).getDynamicObjectCollection("treeentryentity").get(0);
	}

	private static List<String> savedBillnos() {
		List<String> billnos = new ArrayList<>();
		// Ordered by fbillno so the list can be compared directly with ORIGINAL_BILLNOS.
		for (Row row : DB.queryDataSet("test", new DBRoute("scm"), "select fbillno from t_pom_mroorder order by fbillno")) {
			billnos.add(row.getString("fbillno"));
		}
		return billnos;
	}

	private static void assertAllFailWith(JSONArray result, String msg) {
		// An empty result array passes this check without asserting anything.
		for (int i = 0; i < result.size(); i++) {
			assertFalse(result.getJSONObject(i).getBooleanValue("status"));
			assertEquals(msg, result.getJSONObject(i).getString("msg"));
		}
	}

	@Test
	public void execPackCreatesOneOrderPerCardWithRuleNumbers() {
		JSONArray result = service.batchCreateMroOrderFromExecPack(JSON.parseArray(PACKAGES));
		Set<String> numbers = new HashSet<>();
		// Both packs must succeed, and results come back in request order: 1001 at index 0 and
		// 1002 at index 1.
		for (int i = 0; i < 2; i++) {
			JSONObject pack = result.getJSONObject(i);
			assertTrue(pack.getBooleanValue("status"));
			assertEquals(1001L + i, (long) pack.getLong("packageid"));
			for (Object order : pack.getJSONArray("entryentity")) {
				numbers.add(((JSONObject) order).getString("orderno"));
				// The orderno returned for each order must match the billno saved on that bill.
				assertEquals(((JSONObject) order).getString("orderno"), bill(((JSONObject) order).getLong("orderid")).getString("billno"));
			}
		}
		// Four cards give serials 1 to 4 in some order. Card 12 gets a separate order in each pack
		// it appears in.
		assertEquals(new HashSet<>(Arrays.asList("MRO-P20000001", "MRO-P20000002", "MRO-P20000003", "MRO-P20000004")), numbers);
		// The 3 bills from the data plus the 4 new ones.
		assertEquals(7, savedBillnos().size());
		// 有页码或面板的工单提交，其余保存
		List<Long> ids = result.getJSONObject(0).getObject("allOrderIdList", List.class);
		assertEquals("B", bill(ids.get(0)).getString("billstatus"));
		assertEquals("2", firstRow(ids.get(0)).getString("pageseq"));
		// Setting pageseq '2' also fills planhours on the first row, expected to be 4 here.
		assertEquals(4, firstRow(ids.get(0)).getBigDecimal("planhours").intValue());
		assertEquals("A", bill(ids.get(1)).getString("billstatus"));
		// The first order of pack 1002 is for card 13, whose panel definitions make it submitted
		// as well.
		assertEquals("B", bill(result.getJSONObject(1).getJSONArray("allOrderIdList").getLong(0)).getString("billstatus"));

		// 再次生成时编号接着流水号，任务包的工卡保留自带的编号
		result = service.batchCreateMroOrderFromExecPack(JSON.parseArray("[{packageid: 1003, projectid: 200, orgid: 100, workpacktype: 'workpack', entryentity: [{workcardid: 12}]},"
				+ "{packageid: 1004, projectid: 200, orgid: 100, workpacktype: 'execworkpack', entryentity: [{workcardid: 13, billno: 'EX-1'}]}]"));
		// Serial 5 follows the 1 to 4 saved by the first call.
		assertEquals("MRO-P20000005", result.getJSONObject(0).getJSONArray("entryentity").getJSONObject(0).getString("orderno"));
		assertEquals("EX-1", result.getJSONObject(1).getJSONArray("entryentity").getJSONObject(0).getString("orderno"));
	}

	@Test
	public void concurrentRequestsGetDistinctRuleNumbers() throws Exception {
		// Transaction type whose code rule the data file sets; project 200 supplies the number
		// part of each code.
		DynamicObject codeRule = MROOrderCodeRuleHelper.getTransactionTypeCodeMode(1387752287631338496L);
		DynamicObject project = BusinessDataServiceHelper.loadSingleFromCache(200L, "pmpd_project");
		// A concurrent set, because four threads add to it at once.
		Set<String> numbers = ConcurrentHashMap.newKeySet();
		ExecutorService requests = Executors.newFixedThreadPool(4);
		List<Future<?>> done = new ArrayList<>();
		for (int t = 0; t < 4; t++) {
			done.add(requests.submit(() -> {
				for (int i = 0; i < 250; i++) {
					// 4 threads × 250 calls × 1 number gives 1000 numbers. Any serial handed out
					// twice would leave the set smaller than that.
					numbers.addAll(MROOrderCodeRuleHelper.genCodeRuleNumbersByImmediately(codeRule, project, "", 1));
				}
			}));
		}
		for (Future<?> request : done) {
			// get rethrows an exception thrown in a worker, such as a failed rule save, so the
			// test fails instead of only showing a lower count.
			request.get();
		}
		requests.shutdown();
		assertEquals(1000, numbers.size());
	}

	@Test
	public void overHeadCreatesOrdersForDefinitionsWithoutOne() {
		JSONArray result = service.batchCreateMroOrderFromOverHead(JSON.parseArray("[{projectid: 200, orgid: 100}]"));
		assertTrue(result.getJSONObject(0).getBooleanValue("status"));
		JSONArray orders = result.getJSONObject(0).getJSONArray("entryentity");
		// Exactly one definition under project 200 has no order yet, and it gets order number
		// D02P200.
		assertEquals(1, orders.size());
		assertEquals("D02P200", orders.getJSONObject(0).getString("orderno"));
		// The new bill references daily expense type 802.
		assertEquals(802L, bill(orders.getJSONObject(0).getLong("orderid")).getLong("dailyexptype_id"));

		// The same request again finds no definition left without an order, so every entry fails
		// with that message.
		result = service.batchCreateMroOrderFromOverHead(JSON.parseArray("[{projectid: 200, orgid: 100}]"));
		assertAllFailWith(result, "对应的日常任务定义已全部生成检修工单");
	}

	@Test
	public void pageSeqSetsPageAndHoursAndSubmits() {
		// Two requests for orders 902 and 903, which already exist in the data, with pages '2' and
		// '1'.
		JSONArray result = service.batchCreateManftechFromPageSeq(JSON.parseArray("[{entryentity: [{orderid: 902, pageseq: '2'}]}, {entryentity: [{orderid: 903, pageseq: '1'}]}]"));
		assertTrue(result.getJSONObject(0).getBooleanValue("status") && result.getJSONObject(1).getBooleanValue("status"));
		assertEquals("B", bill(902L).getString("billstatus"));
		assertEquals("2", firstRow(902L).getString("pageseq"));
		assertEquals(4, firstRow(902L).getBigDecimal("planhours").intValue());
		assertEquals("B", bill(903L).getString("billstatus"));
		assertEquals("1", firstRow(903L).getString("pageseq"));
		// Only page, hours and status change; no bill is added and no billno changes.
		assertEquals(ORIGINAL_BILLNOS, savedBillnos());
	}

	@Test
	public void execPackFailsForEveryPackageWithoutMaterialOrCodeRule() {
		// Clears coderule on the cached object the service reads, so every pack fails with the
		// code-rule message.
		BusinessDataServiceHelper.loadSingleFromCache(1387752287631338496L, "mpdm_transactproduct").set("coderule", null);
		assertAllFailWith(service.batchCreateMroOrderFromExecPack(JSON.parseArray(PACKAGES)), "未设置事务类型为【检修生产】的检修工单编码规则。");
		// With the fee material also removed, the material message is returned instead, so the
		// material check comes before the code-rule check.
		BusinessDataServiceHelper.loadSingleFromCache("pom_mroorder", "bos_billparameter").set("materialmftinfo", null);
		assertAllFailWith(service.batchCreateMroOrderFromExecPack(JSON.parseArray(PACKAGES)), "未设置费用物料");
		// Neither failing call adds a bill.
		assertEquals(3, BusinessDataServiceHelper.stored("pom_mroorder").size());
	}

	@Test
	public void unknownWorkCardFailsAllPackagesAndSavesNothing() {
		// Card 99 is unknown. All three packs fail, including 1003, whose card is valid, and the
		// result still holds one entry per pack in request order.
		JSONArray result = service.batchCreateMroOrderFromExecPack(JSON.parseArray("[{packageid: 1001, projectid: 200, orgid: 100, entryentity: [{workcardid: 12}]},"
				+ "{packageid: 1002, projectid: 200, orgid: 100, entryentity: [{workcardid: 99}]}, {packageid: 1003, projectid: 200, orgid: 100, entryentity: [{workcardid: 13}]}]"));
		assertAllFailWith(result, "未找到匹配的工卡数据信息。");
		assertEquals(1003L, (long) result.getJSONObject(2).getLong("packageid"));
		assertEquals(3, BusinessDataServiceHelper.stored("pom_mroorder").size());
		assertEquals(ORIGINAL_BILLNOS, savedBillnos());
	}

	@Test
	public void execWorkPackCardWithoutBillnoDeletesSavedOrders() {
		// Pack 1001 alone would save an order. Pack 1002 is an execworkpack whose card 12 brings
		// no billno.
		JSONArray result = service.batchCreateMroOrderFromExecPack(JSON.parseArray("[{packageid: 1001, projectid: 200, orgid: 100, workpacktype: 'workpack', entryentity: [{workcardid: 12}]},"
				+ "{packageid: 1002, projectid: 200, orgid: 100, workpacktype: 'execworkpack', entryentity: [{workcardid: 13, billno: 'EX-1'}, {workcardid: 12}]}]"));
		for (int i = 0; i < 2; i++) {
			assertFalse(result.getJSONObject(i).getBooleanValue("status"));
			// The message is passed as the assertion text so a failure shows what came back.
			assertTrue(result.getJSONObject(i).getString("msg"), result.getJSONObject(i).getString("msg").contains("编号为空"));
		}
		// The order that pack 1001 would add is not left behind in either the store or the table.
		assertEquals(3, BusinessDataServiceHelper.stored("pom_mroorder").size());
		assertEquals(ORIGINAL_BILLNOS, savedBillnos());
	}
}
