// Replacement of the sibling module (kd.tdc.tdcs): HR person data (assignments, person attachments, employees) read from the store.
package kd.tdc.tdcs.bussiness.application.external;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HrpiService {

    private static final String[] PRIMARY_FIELDS = {"adminorg", "position", "stdposition", "job"};

    public HrpiService() {
    }

    /** The employee's primary assignment (hrpi_empposorgrel): adminorg, position, stdposition, job ids; empty if none. */
    public static Map<String, Long> queryPrimaryEmpInfoByEmpId(Long employeeId) {
        Map<String, Long> result = new HashMap<>();
        if (employeeId == null || employeeId == 0L) {
            return result;
        }
        DynamicObject row = new HRBaseServiceHelper("hrpi_empposorgrel").queryOriginalOne(
                "adminorg,position,stdposition,job",
                new QFilter[]{new QFilter("employee", "=", employeeId), new QFilter("isprimary", "=", "1")});
        if (row != null) {
            for (String field : PRIMARY_FIELDS) {
                result.put(field, toLong(row.get(field)));
            }
        }
        return result;
    }

    /** Rows of a person-attached entity with person in personIds and passing filter, one map per row keyed by the requested names that hold a value. */
    public List<Map<String, Object>> listBatchPropPersonAttach(List<Long> personIds, String fields, QFilter filter, String entity) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (personIds == null || personIds.isEmpty()) {
            return result;
        }
        QFilter personFilter = new QFilter("person", "in", personIds);
        QFilter[] filters = filter == null ? new QFilter[]{personFilter} : new QFilter[]{personFilter, filter};
        for (DynamicObject row : new HRBaseServiceHelper(entity).queryOriginalArray(fields, filters)) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (String name : fields.split(",")) {
                String key = name.trim();
                if (!key.isEmpty() && row.get(key) != null) {
                    map.put(key, row.get(key));
                }
            }
            result.add(map);
        }
        return result;
    }

    /** One row per person asked that has a record: person_id, age (Integer, 0 if none stored), entservicelen (BigDecimal, 0 if none stored). */
    public List<Map<String, Object>> listPersonInfo(List<Long> personIds) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (personIds == null || personIds.isEmpty()) {
            return result;
        }
        Map<Long, DynamicObject> byPerson = new HashMap<>();
        DynamicObject[] rows = new HRBaseServiceHelper("hrpi_pernontsprop").queryOriginalArray("person,age,entservicelen",
                new QFilter[]{new QFilter("person", "in", personIds)});
        for (DynamicObject row : rows) {
            byPerson.putIfAbsent(row.getLong("person"), row);
        }
        for (Long personId : personIds) {
            DynamicObject row = byPerson.get(personId);
            if (row == null) {
                continue;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("person_id", personId);
            map.put("age", row.getInt("age"));
            BigDecimal len = row.getBigDecimal("entservicelen");
            map.put("entservicelen", len == null ? BigDecimal.ZERO : len);
            result.add(map);
        }
        return result;
    }

    /** The hrpi_employee row as a map (id, number, person, startdate); empty if unknown. */
    public Map<String, Object> getEmployee(long employeeId) {
        Map<String, Object> result = new HashMap<>();
        DynamicObject row = new HRBaseServiceHelper("hrpi_employee").queryOriginalOne("id,number,person,startdate",
                new QFilter[]{new QFilter("id", "=", employeeId)});
        if (row != null) {
            result.put("id", row.get("id"));
            result.put("number", row.get("number"));
            result.put("person", row.get("person"));
            result.put("startdate", row.getDate("startdate"));
        }
        return result;
    }

    private static Long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && !((String) value).isEmpty()) {
            return Long.valueOf((String) value);
        }
        return null;
    }
}
