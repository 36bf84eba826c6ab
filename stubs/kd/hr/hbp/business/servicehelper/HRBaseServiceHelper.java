// Stand-in for the HR base platform (kd.hr.hbp): entity-bound reads and writes on the host's store.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Metadata;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /** Whole rows passing all filters; references resolve when read. */
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return Store.query(entityName, nonNull(filters));
    }

    /**
     * Flat rows: one property per requested name (dotted paths allowed), a referenced row
     * replaced by its id.
     */
    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        DynamicObject[] rows = Store.query(entityName, nonNull(filters));
        List<String> names = splitFields(fields);
        DynamicObject[] result = new DynamicObject[rows.length];
        for (int i = 0; i < rows.length; i++) {
            DynamicObject flat = new DynamicObject((String) null);
            for (String name : names) {
                flat.set(name, flatValue(rows[i], name));
            }
            result[i] = flat;
        }
        return result;
    }

    /** The first flat row, or null. */
    public DynamicObject queryOriginalOne(String fields, QFilter[] filters) {
        DynamicObject[] rows = queryOriginalArray(fields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    /** Whole rows for the pks that exist. */
    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        List<DynamicObject> rows = new ArrayList<>();
        if (pks != null) {
            for (Object pk : pks) {
                DynamicObject row = Store.load(entityName, pk);
                if (row != null) {
                    rows.add(row);
                }
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }

    public void save(DynamicObject[] rows) {
        if (rows == null) {
            return;
        }
        for (DynamicObject row : rows) {
            Store.save(row);
        }
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(Metadata.table(entityName));
    }

    private static QFilter[] nonNull(QFilter[] filters) {
        return filters == null ? new QFilter[0] : filters;
    }

    private static List<String> splitFields(String fields) {
        List<String> names = new ArrayList<>();
        if (fields != null) {
            for (String name : fields.split(",")) {
                String trimmed = name.trim();
                if (!trimmed.isEmpty()) {
                    names.add(trimmed);
                }
            }
        }
        return names;
    }

    /** A plain reference field reads its stored id (the referenced row need not exist). */
    private static Object flatValue(DynamicObject row, String name) {
        boolean plainRef = name.indexOf('.') < 0 && row.getEntityName() != null
                && Metadata.refTarget(row.getEntityName(), name) != null;
        Object value = row.get(plainRef ? name + "_id" : name);
        if (value instanceof DynamicObject) {
            Object pk = ((DynamicObject) value).getPkValue();
            return pk instanceof Number ? Long.valueOf(((Number) pk).longValue()) : pk;
        }
        return value;
    }
}
