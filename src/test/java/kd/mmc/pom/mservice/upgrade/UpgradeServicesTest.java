/*
 * Runs the upgrade services against a fresh in-memory H2 database per test and checks the tables
 * they write. Each test sets up source rows with plain JDBC through exec. It then runs a service
 * through beforeExecuteSqlWithResult on route scm and reads target rows back as 'a,b' strings. The
 * tests cover filling stock source types, copying four tables into their x-prefixed targets,
 * splitting id ranges into batches, skipping a copy, and rolling back a copy whose insert fails.
 */
package kd.mmc.pom.mservice.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.mmc.pom.mservice.upgrade.xstock.PomXStockHeadLkUpgradeServiceImpl;
import kd.mmc.pom.mservice.upgrade.xstock.PomXStockLkUpgradeServiceImpl;
import kd.mmc.pom.mservice.upgrade.xstock.PomXStockTCUpgradeServiceImpl;
import kd.mmc.pom.mservice.upgrade.xstock.PomXStockWBUpgradeServiceImpl;
import kd.mmc.pom.mservice.upgrade.xstock.SplitSQLHelper;

import org.junit.Before;
import org.junit.Test;

public class UpgradeServicesTest {

	private static int databaseNo;

	/**
	 * Source of the tc copy, created only by tests that need it.
	 * copySkipsWhenTargetHasRowsOrSourceIsMissing first runs the copy before this table exists.
	 */
	private static final String TC_SOURCE = "create table t_pom_mftorderentry_s_tc (fid bigint, ftbillid bigint, fttableid bigint, ftid bigint, fsbillid bigint, fstableid bigint, fsid bigint)";

	@Before
	public void freshDatabase() {
		// A new database name per test keeps rows from one test out of the next.
		System.setProperty("kd.db.url", "jdbc:h2:mem:upgrade" + (++databaseNo) + ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:db/scm.sql'");
	}

	private static void exec(String... sqls) throws Exception {
		// The statements run in order on one plain JDBC connection of its own, outside any
		// transaction opened through TX.
		try (Connection connection = DB.connect(); Statement statement = connection.createStatement()) {
			for (String sql : sqls) {
				statement.execute(sql);
			}
		}
	}

	private static List<String> rows(String sql) {
		List<String> rows = new ArrayList<>();
		for (Row row : DB.queryDataSet("test", new DBRoute("scm"), sql)) {
			// Each query must alias its two columns as a and b. Row looks fields up ignoring case,
			// so H2's upper-case labels A and B still match.
			rows.add(row.getString("a") + "," + row.getString("b"));
		}
		return rows;
	}

	private static UpgradeResult upgrade(IUpgradeService service) {
		// Only the route argument 'scm' is given; the other three are empty, as in
		// PlatformHost.main.
		return service.beforeExecuteSqlWithResult("", "", "scm", "");
	}

	@Test
	public void stockSourceTypeIsAssemblyChangeOrOtherAndSetOnesStay() throws Exception {
		// Entries 1 and 3 have a null source type and entry 2 a blank one, while entry 4 already
		// holds X. The _A flags and the x-table rows are the data the service reads.
		exec("insert into t_pom_manustockentry values (1, null), (2, ' '), (3, null), (4, 'X')",
				"insert into t_pom_manustockentry_A values (1, '1'), (2, '0'), (3, '0'), (4, '1')",
				"insert into t_pom_xmanustockentry_A values (30, 'A'), (31, 'B')",
				"insert into t_pom_xmanustockentry_B values (30, '3'), (31, '2')");
		assertTrue(upgrade(new StockSourceTypeUpgradeServiceImpl()).isSuccess());
		// Entries 1 to 3 get A, B and C, and entry 4 keeps X.
		assertEquals(Arrays.asList("1,A", "2,B", "3,C", "4,X"), rows("select fdetailid a, fsourcetype b from t_pom_manustockentry order by a"));
		// A second run returns null instead of an UpgradeResult.
		assertNull(upgrade(new StockSourceTypeUpgradeServiceImpl()));
	}

	@Test
	public void tcRowsAreCopied() throws Exception {
		exec(TC_SOURCE, "insert into t_pom_mftorderentry_s_tc values (1,10,11,12,13,14,15), (5,50,51,52,53,54,55)");
		assertTrue(upgrade(new PomXStockTCUpgradeServiceImpl()).isSuccess());
		// Two columns from each end of the row (ftbillid here, fsid below) show that whole rows
		// are copied.
		assertEquals(Arrays.asList("1,10", "5,50"), rows("select fid a, ftbillid b from t_pom_xmftorderentry_s_tc order by a"));
		assertEquals(Arrays.asList("1,15", "5,55"), rows("select fid a, fsid b from t_pom_xmftorderentry_s_tc order by a"));
	}

	@Test
	public void wbRowsAreCopied() throws Exception {
		exec("create table t_pom_mftorderentry_s_wb (fid bigint, fentryid bigint, fseq int, fruleverid bigint, fruleitemid bigint, foperate varchar(50), fstableid bigint, fsid bigint, fsbillid bigint, fwritevalue decimal(23,10))",
				"insert into t_pom_mftorderentry_s_wb values (1,100,1,7,8,'add',9,10,11,2.5), (1,101,2,7,8,'sub',9,10,12,1)");
		assertTrue(upgrade(new PomXStockWBUpgradeServiceImpl()).isSuccess());
		// Both rows share fid 1, so they are told apart by fentryid.
		assertEquals(Arrays.asList("100,add", "101,sub"), rows("select fentryid a, foperate b from t_pom_xmftorderentry_s_wb order by a"));
		assertEquals(Arrays.asList("100,11", "101,12"), rows("select fentryid a, fsbillid b from t_pom_xmftorderentry_s_wb order by a"));
	}

	@Test
	public void headLkRowsAreCopied() throws Exception {
		exec("create table t_pom_mftorderentry_s_lk (fentryid bigint, fpkid bigint, fseq int, fstableid bigint, fsbillid bigint, fsid bigint)",
				"insert into t_pom_mftorderentry_s_lk values (7,70,1,71,72,73), (8,80,2,81,82,83)");
		assertTrue(upgrade(new PomXStockHeadLkUpgradeServiceImpl()).isSuccess());
		// The source fentryid reappears unchanged beside fpkid in the target.
		assertEquals(Arrays.asList("70,7", "80,8"), rows("select fpkid a, fentryid b from t_pom_xmftorderentry_s_lk order by a"));
		assertEquals(Arrays.asList("70,72", "80,82"), rows("select fpkid a, fsbillid b from t_pom_xmftorderentry_s_lk order by a"));
	}

	@Test
	public void stockLkRowsAreCopied() throws Exception {
		exec("create table t_pom_manustockentry_lk (fdetailid bigint, fpkid bigint, fseq int, fstableid bigint, fsbillid bigint, fsid bigint)",
				"insert into t_pom_manustockentry_lk values (3,300,1,301,302,303), (4,400,2,401,402,403)");
		assertTrue(upgrade(new PomXStockLkUpgradeServiceImpl()).isSuccess());
		assertEquals(Arrays.asList("300,3", "400,4"), rows("select fpkid a, fdetailid b from t_pom_xmanustockentry_lk order by a"));
		assertEquals(Arrays.asList("300,302", "400,402"), rows("select fpkid a, fsbillid b from t_pom_xmanustockentry_lk order by a"));
	}

	@Test
	public void idRangesCoverEveryIdOnceInModuloThreeOrder() throws Exception {
		// Eight ids with gaps (1, 2, 4, 5, 7, 8, 9, 11) split in batches of 2. The batches start
		// at 1, 4, 7 and 9. Each batch ends where the next one starts, and the last ends at 11 + 1
		// = 12. Execution order groups batch numbers by remainder mod 3, giving 1 and 4, then 2,
		// then 3.
		exec(TC_SOURCE, "insert into t_pom_mftorderentry_s_tc (fid) values (1), (2), (4), (5), (7), (8), (9), (11)");
		Map<Integer, Object[]> params = SplitSQLHelper.getExecSqlParams("test", new DBRoute("scm"), "t_pom_mftorderentry_s_tc", "fid", 2);
		// 批次 [1,4) [4,7) [7,9) [9,12) 按 1、4、2、3 的顺序执行
		List<String> ranges = new ArrayList<>();
		// Map keys run from 1 to size, so the loop reads the ranges in execution order.
		for (int i = 1; i <= params.size(); i++) {
			ranges.add(params.get(i)[0] + "-" + params.get(i)[1]);
		}
		assertEquals(Arrays.asList("1-4", "9-12", "4-7", "7-9"), ranges);
	}

	@Test
	public void copySkipsWhenTargetHasRowsOrSourceIsMissing() throws Exception {
		// With no source table at all, the copy still reports success.
		assertTrue(upgrade(new PomXStockTCUpgradeServiceImpl()).isSuccess());
		exec(TC_SOURCE, "insert into t_pom_mftorderentry_s_tc values (1,10,11,12,13,14,15)",
				"insert into t_pom_xmftorderentry_s_tc values (9,90,91,92,93,94,95)");
		// The target already holds row 9, so this run copies nothing and source row 1 never
		// appears.
		assertTrue(upgrade(new PomXStockTCUpgradeServiceImpl()).isSuccess());
		assertEquals(Arrays.asList("9,90"), rows("select fid a, ftbillid b from t_pom_xmftorderentry_s_tc"));
	}

	@Test
	public void failedInsertRollsBackWholeCopy() throws Exception {
		// The repeated fid 2 makes the batched insert fail.
		exec(TC_SOURCE, "insert into t_pom_mftorderentry_s_tc (fid) values (1), (2), (2)");
		UpgradeResult result = upgrade(new PomXStockTCUpgradeServiceImpl());
		assertFalse(result.isSuccess());
		assertTrue(result.getErrorInfo(), result.getErrorInfo().startsWith("xstock-t_pom_xmftorderentry_s_tc database executeBatch failed,insertError "));
		// H2 names the table upper-cased in its error text.
		assertTrue(result.getErrorInfo(), result.getErrorInfo().contains("T_POM_XMFTORDERENTRY_S_TC"));
		// No row of the failed copy stays, not even fid 1 or the first fid 2.
		assertEquals(new ArrayList<>(), rows("select fid a, ftbillid b from t_pom_xmftorderentry_s_tc"));
	}
}
