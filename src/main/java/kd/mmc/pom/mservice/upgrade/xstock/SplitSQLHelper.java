/*
 * Splits a table's numeric id column into consecutive half-open ranges of roughly a fixed number
 * of rows, so that a large table can be processed range by range. One aggregate query gives the
 * row count and the smallest and largest id. The number of ranges is the count divided by the
 * batch size, rounded up. Each inner boundary is read from the table, starting at the previous
 * boundary. The ranges come back keyed from 1 in an interleaved order.
 */
package kd.mmc.pom.mservice.upgrade.xstock;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class SplitSQLHelper {

    /**
     * 获取 拆SQL 的id 参数
     * @param algoKey algoKey
     * @param route route
     * @param splitTablename  splitTablename
     * @param idcol  idcol
     * @param BATCH_EXEC_NUMS  BATCH_EXEC_NUMS
     * @return Map<Integer, Object[]>
     */
    public static Map<Integer,Object[]> getExecSqlParams(String algoKey, DBRoute route, String splitTablename,
                                                         String idcol,int BATCH_EXEC_NUMS){
        String countSql = new StringBuilder("select count(1) as count,min(").append(idcol).append(") as minid,max(")
                .append(idcol).append(") as maxid from ").append(splitTablename).toString();
        long count = 0L;
        long minid = 0;
        long maxid = 0;
        try (DataSet countSet = DB.queryDataSet(algoKey, route, countSql)) {
            for (Row row : countSet) {
                count = row.getLong("count");
                // Min and max are read only when rows exist, since SQL aggregates return null for
                // an empty table.
                if (count > 0) {
                    minid = row.getLong("minid");
                    maxid = row.getLong("maxid");
                    break;
                }
            }
        }
        // 源表为空 直接返回
        if (count <= 0) {
            return Collections.emptyMap();
        }
        // 当前数量不超过批次的 大小
        if (count <= BATCH_EXEC_NUMS) {
            // Adding 1 makes the exclusive end include the largest id; for example, ids 5 to 9
            // give [5, 10).
            return Collections.singletonMap(1,new Object[]{minid,maxid+1});
        }
        //要执行的次数
        int batchs = 0;
        // With a batch size of zero, batchs stays 0, no range is built, and an empty map is
        // returned.
        if(BATCH_EXEC_NUMS!=0) {
            // Rounding up gives the leftover rows their own range: 450000 rows at 200000 per batch
            // gives 3 ranges.
            batchs = new BigDecimal(count).divide(new BigDecimal(BATCH_EXEC_NUMS), 0, RoundingMode.CEILING).intValue();
        }
        //分批的 id 范围参数
        Map<Integer, Object[]> params = new HashMap<>(batchs);
        Map<Integer, Object[]> paramsReorder = new HashMap<>(batchs);
        long idFrom = minid;
        long idTo = 0;
        // The query lists ids in ascending order from the current lower bound; the first id it
        // returns becomes the end of the current range.
        String nextIdSql = new StringBuilder("select top 1,").append(BATCH_EXEC_NUMS).append(" ").append(idcol).append(" as id")
                .append(" from ").append(splitTablename).append(" where ").append(idcol).append(" >= ?")
                .append(" order by ").append(idcol).toString();
        //ID范围
        for (int i = 1; i <= batchs; i++) {
            Object[] param = new Object[2];
            //最后一次执行
            if (i == batchs) {
                // The last range always ends one past maxid, so the largest id falls inside it
                // wherever the previous boundary landed.
                idTo = maxid+1;
            } else {
                try (DataSet nextIdtoSet = getNextIdtoSet(algoKey, route, idFrom, nextIdSql)) {
                    if (nextIdtoSet.hasNext()) {
                        Row row = nextIdtoSet.next();
                        idTo = row.getLong("id");
                    }
                }
            }
            param[0] = idFrom;
            param[1] = idTo;

            params.put(i,param);

            // Each range's exclusive end becomes the next range's inclusive start, so the ranges
            // neither overlap nor leave gaps.
            idFrom = idTo;
        }
        int index = 1;
        // 按批次序号除以3的余数分组重排批次顺序
        for(int i = 1; i <= 3; i++) {
            for(int j=i; j <= batchs; j += 3) {
                Object[] param = params.get(j);
                paramsReorder.put(index, param);
                index++;
            }
        }
        return paramsReorder;
    }

    private static DataSet getNextIdtoSet(String algoKey, DBRoute route, long idFrom, String nextIdSql) {

        return DB.queryDataSet(algoKey, route, nextIdSql,new Object[]{idFrom});
    }

}
