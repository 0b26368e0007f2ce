/*
 * Fills the empty source-type column of production stock entries during an upgrade. Entries whose
 * type is null or a single space are read together with their expansion flag. Flagged entries get
 * "A". The rest get "C" when their id appears as a stock entry id on a t_pom_xmanustockentry_B row
 * whose joined A row has change type "A", and "B" otherwise. The chosen pairs are held as
 * SubinStorageEntity objects and written back by FDetailId in update batches of at most 1000 rows.
 */
package kd.mmc.pom.mservice.upgrade;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.mmc.pom.mservice.upgrade.entity.SubinStorageEntity;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 生产入库单子单据体新增 来源类型 字段，升级更新现有数据
 */
public class StockSourceTypeUpgradeServiceImpl implements IUpgradeService {

	private static Log logger = LogFactory.getLog(StockSourceTypeUpgradeServiceImpl.class);

	public StockSourceTypeUpgradeServiceImpl() {
	}

	/**
	 * Runs before the upgrade SQL against the "scm" route; none of the four arguments is read.
	 * Returns null when no entry needs a type, and a successful result otherwise. A query or parse
	 * failure propagates, because nothing here catches it.
	 */
	@Override
	public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		UpgradeResult result = new UpgradeResult();

		DBRoute scmRoute = new DBRoute("scm");
		// Only a null type or a single-space type counts as unfilled, so entries already holding
		// any other value are left alone when the upgrade runs again.
		String sql = "select distinct B.fisbomextend,B.FDetailId,A.fsourcetype from t_pom_manustockentry A inner join t_pom_manustockentry_A B on A.FDetailId = B.FDetailId where a.fsourcetype is null or a.fsourcetype = ' '";

		try (DataSet srcEntryId = DB.queryDataSet(this.getClass().getName(), scmRoute, sql)) {
			Set<SubinStorageEntity> set = new HashSet<>(16);
			Set<Long> mftorderEntryIds = new HashSet<>(16);
			while (srcEntryId.hasNext()) {
				Row row = srcEntryId.next();
				long orderentryid = row.getLong("FDetailId");
				String isbomextend = row.getString("fisbomextend");
				// Only the exact string "1" counts as flagged; null, "0" or any other value falls
				// through to the B/C decision.
				if ("1".equals(isbomextend)) {
					// 是组装展开
					SubinStorageEntity subinStorageEntity = new SubinStorageEntity();
					subinStorageEntity.setManufactureEntryId(orderentryid);
					subinStorageEntity.setSourceType("A");
					set.add(subinStorageEntity);
				} else {
					mftorderEntryIds.add(orderentryid);
				}
			}
			if (!CollectionUtils.isEmpty(mftorderEntryIds)) {
				// This query is not filtered by the collected ids: it loads every stock entry id
				// on a change-type "A" row, and the membership test below does the matching.
				String sql2 = "select distinct A.fentrychangetype,B.fstockentryid from t_pom_xmanustockentry_B B "
						+ "inner join t_pom_xmanustockentry_A a on a.FDetailId = b.FDetailId "
						+ "where A.fentrychangetype = 'A'";
				Set<Long> mftorderEntryIds2 = new HashSet<>(16);
				try (DataSet srcEntryId2 = DB.queryDataSet(this.getClass().getName(), scmRoute, sql2)) {
					while (srcEntryId2.hasNext()) {
						Row row = srcEntryId2.next();
						String orderentryidStr = row.getString("fstockentryid");
						// Blank ids are skipped. A non-numeric value makes Long.parseLong throw
						// NumberFormatException, which leaves the method before any update runs.
						if (StringUtils.isNotBlank(orderentryidStr)) {
							long orderentryid = Long.parseLong(orderentryidStr);
							mftorderEntryIds2.add(orderentryid);
						}
					}
				}

				// For example, with unflagged entries 11 and 12 where only 12 is in the
				// change-type "A" set, entry 11 gets "B" and entry 12 gets "C".
				for (Long mftorderEntryId : mftorderEntryIds) {
					if (mftorderEntryIds2.contains(mftorderEntryId)) {
						SubinStorageEntity subinStorageEntity = new SubinStorageEntity();
						subinStorageEntity.setManufactureEntryId(mftorderEntryId);
						subinStorageEntity.setSourceType("C");
						set.add(subinStorageEntity);
					} else {
						SubinStorageEntity subinStorageEntity = new SubinStorageEntity();
						subinStorageEntity.setManufactureEntryId(mftorderEntryId);
						subinStorageEntity.setSourceType("B");
						set.add(subinStorageEntity);
					}
				}
			}
			// The set can be empty here only when the first query returned no rows, because every
			// unflagged id receives either "B" or "C".
			if (CollectionUtils.isEmpty(set)) {
				logger.info("StockSourceTypeUpgradeServiceImpl data is empty");
				return null;
			}

			String updateSourceTypeSql = "update t_pom_manustockentry set fsourcetype  = ? where FDetailId = ?";
			List<Object[]> paramsList = new ArrayList<>(10);
			for (SubinStorageEntity entry : set) {
				paramsList.add(new Object[]{entry.getSourceType(), entry.getManufactureEntryId()});
			}
			if (CollectionUtils.isNotEmpty(paramsList)) {
				// Guava splits the list into consecutive sublists of 1000, so 2500 pairs become
				// three batches of 1000, 1000 and 500. Each pair binds the type first and the
				// entry id second, matching the placeholder order.
				List<List<Object[]>> partition = Lists.partition(paramsList, 1000);
				for (List<Object[]> objects : partition) {
					batchUpdate(scmRoute, objects, updateSourceTypeSql);
				}
			}
		}
		result.setSuccess(true);
		result.setLog("data update successfully.");
		return result;
	}

	/**
	 * Sends one partition as a single batch of parameterised updates through DB.executeBatch on
	 * the given route.
	 */
	private void batchUpdate(DBRoute scmRoute, List<Object[]> objects, String updateSourceTypeSql) {
		DB.executeBatch(scmRoute, updateSourceTypeSql, objects);
	}

}
