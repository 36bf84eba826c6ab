// Replacement of the sibling module (kd.tdc.tdcs): talent file lookups (tdcs_talentfile) on the store.
package kd.tdc.tdcs.bussiness.queryhelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TalentFileQueryHelper {

    private static final String FIELDS = "id,employee,person";

    /** The file's id, employee and person (Long ids); empty when the file is unknown. */
    public static Map<String, Object> getFileInfo(long talentFileId) {
        return toMap(new HRBaseServiceHelper("tdcs_talentfile").queryOriginalOne(FIELDS,
                new QFilter[]{new QFilter("id", "=", talentFileId)}));
    }

    /** The file of the employee under that talent-management org (any org when null); empty when none. */
    public static Map<String, Object> getFileInfoByEmpId(long employeeId, Long orgId) {
        QFilter[] filters = orgId == null
                ? new QFilter[]{new QFilter("employee", "=", employeeId)}
                : new QFilter[]{new QFilter("employee", "=", employeeId), new QFilter("org", "=", orgId)};
        return toMap(new HRBaseServiceHelper("tdcs_talentfile").queryOriginalOne(FIELDS, filters));
    }

    private static Map<String, Object> toMap(DynamicObject row) {
        Map<String, Object> map = new HashMap<>();
        if (row != null) {
            map.put("id", row.get("id"));
            map.put("employee", row.get("employee"));
            map.put("person", row.get("person"));
        }
        return map;
    }
}
