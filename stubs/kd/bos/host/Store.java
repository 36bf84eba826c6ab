// Stand-in for the host form platform (kd.bos): the in-memory store of rows by table, handing out copies.
package kd.bos.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static Map<String, TreeMap<Long, DynamicObject>> tables = new HashMap<>();
    private static long sequence = 1_000_000L;

    private Store() {
    }

    /** Builds a row from name/value pairs, saves it and returns a copy. */
    public static synchronized DynamicObject insert(String entity, Object... nameValuePairs) {
        DynamicObject row = new DynamicObject(Metadata.table(entity));
        for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
            row.set((String) nameValuePairs[i], nameValuePairs[i + 1]);
        }
        save(row);
        return row.copy();
    }

    public static synchronized long save(DynamicObject row) {
        String table = Metadata.table(row.getEntityName());
        Long id = DynamicObject.toLong(row.getPkValue());
        if (id == null || id == 0L) {
            id = ++sequence;
            row.set("id", id);
        }
        sequence = Math.max(sequence, id);
        String prefix = Metadata.billnoPrefix(table);
        if (prefix != null && (row.getString("billno") == null || row.getString("billno").isEmpty())) {
            row.set("billno", prefix + id);
        }
        tables.computeIfAbsent(table, t -> new TreeMap<>()).put(id, row.copy());
        return id;
    }

    public static synchronized DynamicObject load(String entity, Object pk) {
        Long id = DynamicObject.toLong(pk);
        DynamicObject row = id == null ? null : rows(entity).get(id);
        return row == null ? null : row.copy();
    }

    public static synchronized DynamicObject[] query(String entity, QFilter... filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : new ArrayList<>(rows(entity).values())) {
            boolean pass = true;
            if (filters != null) {
                for (QFilter filter : filters) {
                    pass = pass && (filter == null || filter.test(row));
                }
            }
            if (pass) {
                result.add(row.copy());
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    public static synchronized boolean delete(String entity, Object pk) {
        return rows(entity).remove(DynamicObject.toLong(pk)) != null;
    }

    public static synchronized void clear() {
        tables = new HashMap<>();
    }

    public static synchronized Object snapshot() {
        Map<String, TreeMap<Long, DynamicObject>> copy = new HashMap<>();
        tables.forEach((table, rows) -> {
            TreeMap<Long, DynamicObject> rowsCopy = new TreeMap<>();
            rows.forEach((id, row) -> rowsCopy.put(id, row.copy()));
            copy.put(table, rowsCopy);
        });
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object snapshot) {
        tables = (Map<String, TreeMap<Long, DynamicObject>>) snapshot;
    }

    private static TreeMap<Long, DynamicObject> rows(String entity) {
        return tables.getOrDefault(Metadata.table(entity), new TreeMap<>());
    }
}
