// Replacement of the sibling module (kd.tdc.tdcs): talent pool and reserve talent queries on the store (flat rows).
package kd.tdc.tdcs.bussiness.queryhelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.enums.talentpool.InPoolStatusEnum;

public class TalentPoolQueryHelper {

    private static final String POOL = "tdcs_talentpool";
    private static final String RESERVE_TALENT = "tdcs_reservetalent";

    /** Ids of the pools created by the org that pass the data rule (null = no rule). */
    public static List<Long> queryPoolIdsByDataRuleFilter(long orgId, QFilter dataRule) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("createorg", "=", orgId));
        if (dataRule != null) {
            filters.add(dataRule);
        }
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : helper(POOL).queryOriginalArray("id", filters.toArray(new QFilter[0]))) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    /** In-pool talents of the org, in the given pools when poolIds is non-empty, passing the data rule. */
    public static DynamicObject[] queryReserveTalentByDataRuleQFilter(String fields, long orgId, List<Long> poolIds, QFilter dataRule) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("org", "=", orgId));
        filters.add(new QFilter("inpoolstatus", "=", InPoolStatusEnum.IN_POOL.getStatus()));
        if (poolIds != null && !poolIds.isEmpty()) {
            filters.add(new QFilter("talentpool", "in", poolIds));
        }
        if (dataRule != null) {
            filters.add(dataRule);
        }
        return helper(RESERVE_TALENT).queryOriginalArray(fields, filters.toArray(new QFilter[0]));
    }

    public static DynamicObject[] queryReserveTalentByIds(String fields, List<Long> ids) {
        return byIds(RESERVE_TALENT, fields, ids);
    }

    public static DynamicObject[] queryInPoolReserveTalentByPoolIds(String fields, List<Long> poolIds) {
        return byPoolsAndStatus(fields, poolIds, InPoolStatusEnum.IN_POOL.getStatus());
    }

    public static DynamicObject[] queryOutPoolReserveTalentByPoolIds(String fields, List<Long> poolIds) {
        return byPoolsAndStatus(fields, poolIds, InPoolStatusEnum.OUT_POOL.getStatus());
    }

    /** "id" and "name" of the rows of a pool-type entity. */
    public static DynamicObject[] queryNameByTypeAndIds(String entity, Set<Long> ids) {
        return byIds(entity, "id,name", ids);
    }

    public static DynamicObject[] queryTalentPoolInfoByIds(String fields, List<Long> ids) {
        return byIds(POOL, fields, ids);
    }

    public static DynamicObject queryTalentPoolById(String fields, long id) {
        return helper(POOL).queryOriginalOne(fields, new QFilter[]{new QFilter("id", "=", id)});
    }

    /** The talent put into a pool by the entry bill with that number, or null. */
    public static DynamicObject queryReserveTalentByIntoBillNo(String billNo) {
        if (billNo == null || billNo.isEmpty()) {
            return null;
        }
        return helper(RESERVE_TALENT).queryOriginalOne("id,intobillno,inpooltime,inpoolstatus,talentpool,employee,person",
                new QFilter[]{new QFilter("intobillno", "=", billNo)});
    }

    public static DynamicObject queryOneReserveTalentById(String fields, Long id) {
        if (id == null) {
            return null;
        }
        return helper(RESERVE_TALENT).queryOriginalOne(fields, new QFilter[]{new QFilter("id", "=", id)});
    }

    private static DynamicObject[] byPoolsAndStatus(String fields, List<Long> poolIds, String status) {
        if (poolIds == null || poolIds.isEmpty()) {
            return new DynamicObject[0];
        }
        return helper(RESERVE_TALENT).queryOriginalArray(fields, new QFilter[]{
                new QFilter("talentpool", "in", poolIds), new QFilter("inpoolstatus", "=", status)});
    }

    private static DynamicObject[] byIds(String entity, String fields, Collection<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return new DynamicObject[0];
        }
        return helper(entity).queryOriginalArray(fields, new QFilter[]{new QFilter("id", "in", ids)});
    }

    private static HRBaseServiceHelper helper(String entity) {
        return new HRBaseServiceHelper(entity);
    }
}
