/*
 * Copies tracking rows of t_pom_mftorderentry_s_tc into t_pom_xmftorderentry_s_tc during an
 * upgrade, keeping all seven columns from fid to fsid. Nothing happens if the source table is
 * absent or the target already contains any row, which guards against a double copy. Unlike the
 * two link-table copies, the source is split on fid rather than fpkid. SplitSQLHelper returns a
 * map of bound pairs, and executeInsert copies one fid range per pair. A single transaction wraps
 * all ranges and is marked for rollback on any thrown error.
 */
package kd.mmc.pom.mservice.upgrade.xstock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * Data upgrade service
 */
public class PomXStockTCUpgradeServiceImpl implements IUpgradeService {
    private static final Log logger = LogFactory.getLog(PomXStockTCUpgradeServiceImpl.class);
    private DBRoute scmRoute = new DBRoute("scm");
    /**
     * Used both as the range size for SplitSQLHelper and as the initial size of each range's
     * buffer.
     */
    private int BATCH_EXEC_NUMS = 200000;

    /**
     * Returns the result unchanged on every skip. Only the catch block sets success to false and
     * fills the error and log text.
     */
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(final String ver, final String iteration, final String dbKey, final String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // 源表不存在时不执行
        boolean exitsTable = DB.exitsTable(scmRoute, "t_pom_mftorderentry_s_tc");
        if (!exitsTable) {
            return result;
        }

        // 目标表已有数据时不再迁移
        String switchSql = "select count(1) as count from t_pom_xmftorderentry_s_tc where 1=1";
        try (DataSet countSet = DB.queryDataSet("query-t_pom_xmftorderentry_s_tc", scmRoute, switchSql)) {
            while (countSet.hasNext()) {
                Row next = countSet.next();
                Integer count = next.getInteger("count");
                // One aggregate row is returned; a positive count ends the method before any
                // transaction opens or any source row is read.
                if (count > 0) {
                    return result;
                }
            }
        }
        // TX.required starts a transaction or joins an existing one, tying all range inserts to a
        // single commit or rollback.
        try (TXHandle h = TX.required(this.getClass().getName())) {
            try {
                Map<Integer, Object[]> execSqlParams = SplitSQLHelper.getExecSqlParams(PomXStockTCUpgradeServiceImpl.class.getName(), scmRoute, "t_pom_mftorderentry_s_tc", "fid", BATCH_EXEC_NUMS);
                // With no pairs there is no range to copy, and the early return closes the
                // transaction unmarked.
                if (execSqlParams.isEmpty()) {
                    return result;
                }

                Collection<Object[]> paramList = execSqlParams.values();
                for (Object[] param : paramList) {
                    executeInsert(param);
                }
            } catch (Throwable insertError) {
                h.markRollback();
                result.setSuccess(false);
                String err = "xstock-t_pom_xmftorderentry_s_tc database executeBatch failed,insertError " + insertError.getMessage();
                result.setErrorInfo(err);
                result.setLog("xstock-t_pom_xmftorderentry_s_tc database executeBatch failed,insertError " + insertError.getMessage());
                logger.error(err);
            }
        }

        return result;
    }

    /**
     * param supplies the lower bound, inclusive, and the upper bound, exclusive, for fid. Bounds 0
     * and 200000 take fid 0 through 199999 when ids are whole numbers. Rows are queued in read
     * order and inserted as one batch.
     */
    private void executeInsert(Object[] param){
        String algokey = "query-t_pom_mftorderentry_s_tc";
        String sql = "select fid,ftbillid,fttableid,ftid,fsbillid,fstableid,fsid " +
                "from t_pom_mftorderentry_s_tc where fid >=? and fid < ?";
        try (DataSet entryTcDs = DB.queryDataSet(algokey, scmRoute, sql, param)) {
            List<Object[]> paramLs = new ArrayList<>(BATCH_EXEC_NUMS);

            while (entryTcDs.hasNext()) {
                Row row = entryTcDs.next();
                Object[] paramObjs = new Object[]{
                        row.get("fid"),
                        row.get("ftbillid"),
                        row.get("fttableid"),
                        row.get("ftid"),
                        row.get("fsbillid"),
                        row.get("fstableid"),
                        row.get("fsid")
                };
                paramLs.add(paramObjs);
            }
            // 写入数据
            String insertSql = "insert into t_pom_xmftorderentry_s_tc (fid,ftbillid,fttableid,ftid,fsbillid,fstableid,fsid) VALUES (?,?,?,?,?,?,?)";
            DB.executeBatch(scmRoute, insertSql, paramLs);

            // Clears the buffer after the batch; since it is local, the next call gets a new list
            // regardless.
            paramLs.clear();
        }
    }
}
