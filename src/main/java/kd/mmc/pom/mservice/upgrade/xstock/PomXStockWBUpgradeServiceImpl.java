/*
 * Copies every row of t_pom_mftorderentry_s_wb into t_pom_xmftorderentry_s_wb before the upgrade
 * SQL runs. The copy is skipped when the source table is missing or the target already holds rows,
 * so a rerun does not insert the rows again. SplitSQLHelper cuts the source fentryid values into
 * half-open id ranges, and executeInsert reads and batch-inserts each range inside one
 * transaction. A failure during the copy marks that transaction for rollback and is reported
 * through the returned UpgradeResult rather than thrown.
 */
package kd.mmc.pom.mservice.upgrade.xstock;

import java.util.ArrayList;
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
 * @Description 将 t_pom_mftorderentry_s_wb 的数据迁移到 t_pom_xmftorderentry_s_wb
 **/
public class PomXStockWBUpgradeServiceImpl implements IUpgradeService {


    private static final Log logger = LogFactory.getLog(PomXStockWBUpgradeServiceImpl.class);
    /**
     * Every query and insert in this class uses this scm route, for both the source and the target
     * table.
     */
    private DBRoute scmRoute = new DBRoute("scm");
    // 每批处理的数据量
    private int BATCH_EXEC_NUMS = 200000;

    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName){
        // Each early return hands back this untouched result; its success flag is set only on the
        // failure path.
        UpgradeResult result = new UpgradeResult();
        boolean exitsTable = DB.exitsTable(scmRoute, "t_pom_mftorderentry_s_wb");
        if(!exitsTable){
            return result;
        }
        //目标表已有数据则不进行同步
        String switchSql = "select count(1) as count from t_pom_xmftorderentry_s_wb where 1=1";
        DataSet countSet = DB.queryDataSet("query-t_pom_xmftorderentry_s_wb",
                scmRoute, switchSql);
        try {
            while (countSet.hasNext()){
                Row next = countSet.next();
                Integer count = next.getInteger("count");
                // Any row already in the target means an earlier run did the copy, so the whole
                // migration is skipped.
                if(count>0){
                    return result;
                }
            }
        } finally {
            if (countSet != null) {
                countSet.close();
            }
        }


        // All range inserts share this transaction, so a failure in a later range also undoes the
        // ranges inserted before it.
        try (TXHandle h = TX.required(this.getClass().getName())) {
            try {
                Map<Integer, Object[]> execSqlParams = SplitSQLHelper.getExecSqlParams(PomXStockWBUpgradeServiceImpl.class.getName(),scmRoute,"t_pom_mftorderentry_s_wb",
                        "fentryid",BATCH_EXEC_NUMS);
                // An empty map means the source table has no rows, so there is nothing to copy.
                if (execSqlParams.isEmpty()) {
                    return result;
                }
                // Each value is {inclusive start, exclusive end} of fentryid, as built by
                // SplitSQLHelper.
                for (Object[] param : execSqlParams.values()) {
                    executeInsert(param);
                }
            } catch (Throwable t) {
                // Because Throwable is caught here, the caller learns of the failure only through
                // the rollback flag and the unsuccessful result with its error text.
                h.markRollback();
                result.setSuccess(false);
                String err="xstock-t_pom_xmftorderentry_s_wb database executeBatch failed,insertError " + t.getMessage();
                result.setErrorInfo(err);
                result.setLog("xstock-t_pom_xmftorderentry_s_wb database executeBatch failed,insertError " + t.getMessage());
                logger.error(err);
            }
        }
        return result;
    }

    /**
     * 按 id 范围将源表数据复制到新表
     * @param param id 范围 [起始, 结束)
     */
    private void executeInsert(Object[] param) {
        String algokey = "query-t_pom_mftorderentry_s_wb";
        String sql = "select fid,fentryid,fseq,fruleverid,fruleitemid,foperate,fstableid,fsid,fsbillid,fwritevalue"+
                " from t_pom_mftorderentry_s_wb where fentryid >= ? and fentryid < ?";
        // Try-with-resources closes the DataSet even when the batch insert throws.
        try (DataSet dataSet = DB.queryDataSet(algokey, scmRoute, sql, param)) {
            List<Object[]> paramLs = new ArrayList<>(BATCH_EXEC_NUMS);
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                // The values must stay in the same column order as the insert statement's column
                // list below.
                Object[] paramObjs = new Object[]{row.get("fid"),row.get("fentryid"),row.get("fseq"),row.get("fruleverid"),
                        row.get("fruleitemid"),row.get("foperate"),row.get("fstableid"),row.get("fsid"),row.get("fsbillid"),row.get("fwritevalue")};
                paramLs.add(paramObjs);
            }
            String insertSql = "insert into t_pom_xmftorderentry_s_wb (fid,fentryid,fseq,fruleverid,fruleitemid,foperate,fstableid,fsid,fsbillid,fwritevalue)"+
                    " VALUES (?,?,?,?,?,?,?,?,?,?)";
            // All rows of one id range go into a single batch call, so memory holds about
            // BATCH_EXEC_NUMS rows at a time.
            DB.executeBatch(scmRoute, insertSql, paramLs);
            paramLs.clear();
        }
    }
}
