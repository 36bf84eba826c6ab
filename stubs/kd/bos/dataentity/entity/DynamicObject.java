// Stand-in for the host form platform (kd.bos): a data row; names are case-insensitive and references resolve through the metadata.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.host.Metadata;
import kd.bos.host.Store;

public class DynamicObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public Object get(String name) {
        String key = key(name);
        if (entityName != null) {
            String mulTarget = Metadata.mulRefTarget(entityName, key);
            if (mulTarget != null) {
                return mulCollection(key, mulTarget);
            }
            String target = Metadata.refTarget(entityName, key);
            if (target != null) {
                return resolve(target, values.get(key));
            }
        }
        if (values.containsKey(key)) {
            return values.get(key);
        }
        if (key.endsWith("_id")) {
            String base = key.substring(0, key.length() - 3);
            Object raw = values.get(base);
            if (entityName != null && Metadata.refTarget(entityName, base) != null) {
                return raw == null ? null : toLong(raw);
            }
            if (raw instanceof DynamicObject) {
                return ((DynamicObject) raw).getPkValue();
            }
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            Object head = get(key.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(key.substring(dot + 1)) : null;
        }
        return null;
    }

    public void set(String name, Object value) {
        String key = key(name);
        if (entityName != null && Metadata.mulRefTarget(entityName, key) != null) {
            List<Long> ids = new ArrayList<>();
            if (value instanceof Collection) {
                for (Object item : (Collection<?>) value) {
                    ids.add(toLong(item instanceof DynamicObject && ((DynamicObject) item).values.containsKey("fbasedataid")
                            ? ((DynamicObject) item).get("fbasedataid") : item));
                }
            } else if (value instanceof Object[]) {
                for (Object item : (Object[]) value) {
                    ids.add(toLong(item));
                }
            }
            values.put(key, ids);
        } else if (entityName != null && Metadata.refTarget(entityName, key) != null) {
            values.put(key, value == null ? null : toLong(value));
        } else {
            values.put(key, value);
        }
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String name) {
        Long value = toLong(get(name));
        return value == null ? 0L : value;
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null ? null : new BigDecimal(String.valueOf(value));
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return Boolean.TRUE.equals(value) || "1".equals(value) || "true".equals(value);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        String key = key(name);
        Object value = values.get(key);
        if (!(value instanceof DynamicObjectCollection)) {
            value = new DynamicObjectCollection();
            values.put(key, value);
        }
        return (DynamicObjectCollection) value;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        String key = key(name);
        return values.containsKey(key) || entityName != null && Metadata.refTarget(entityName, key) != null;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    /** Host side: a deep copy, as the store hands out. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        values.forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
                value = rows;
            } else if (value instanceof List) {
                value = new ArrayList<>((List<?>) value);
            } else if (value instanceof Date) {
                value = ((Date) value).clone();
            }
            copy.values.put(key, value);
        });
        return copy;
    }

    /** Host side: the names that hold a value. */
    public Map<String, Object> getValues() {
        return values;
    }

    private MulBasedataDynamicObjectCollection mulCollection(String key, String target) {
        MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection();
        Object ids = values.get(key);
        if (ids instanceof List) {
            for (Object id : (List<?>) ids) {
                DynamicObject row = new DynamicObject(null);
                row.values.put("fbasedataid", resolve(target, id));
                row.values.put("fbasedataid_id", id);
                rows.add(row);
            }
        }
        return rows;
    }

    private static DynamicObject resolve(String target, Object id) {
        Long pk = toLong(id);
        return pk == null || pk == 0L ? null : Store.load(target, pk);
    }

    private static String key(String name) {
        return name.trim().toLowerCase(Locale.ROOT);
    }

    /** Host side: a value as an id (a row gives its pk). */
    public static Long toLong(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        String text = String.valueOf(value).trim();
        return text.isEmpty() ? null : Long.valueOf(new BigDecimal(text).longValue());
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
