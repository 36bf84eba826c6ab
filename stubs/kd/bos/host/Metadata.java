// Stand-in for the host form platform (kd.bos): reads the application's forms, entities and operations from metadata.properties.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public final class Metadata {

    private static final Properties PROPS = new Properties();
    private static final Map<String, Map<String, String>> PAIRS = new ConcurrentHashMap<>();

    static {
        try (InputStream in = Metadata.class.getResourceAsStream("/metadata.properties")) {
            if (in != null) {
                PROPS.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException("metadata.properties cannot be read", e);
        }
    }

    private Metadata() {
    }

    public static String get(String key) {
        String value = PROPS.getProperty(key);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    public static boolean has(String key) {
        return PROPS.containsKey(key);
    }

    public static List<String> list(String key) {
        String value = get(key);
        return value == null ? new ArrayList<>()
                : Arrays.stream(value.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    /** "a:b,c:d" as an ordered map with lower-case keys. */
    public static Map<String, String> pairs(String key) {
        return PAIRS.computeIfAbsent(key, k -> {
            Map<String, String> map = new LinkedHashMap<>();
            for (String item : list(k)) {
                int colon = item.indexOf(':');
                map.put(item.substring(0, colon).trim().toLowerCase(Locale.ROOT), item.substring(colon + 1).trim());
            }
            return map;
        });
    }

    /** The table whose rows the entity shows; an entry row's entity is "table.entryKey". */
    public static String table(String entity) {
        int dot = entity.indexOf('.');
        if (dot > 0) {
            return table(entity.substring(0, dot)) + entity.substring(dot);
        }
        String table = get("entity." + entity + ".table");
        return table == null ? entity : table;
    }

    public static String refTarget(String entity, String field) {
        return pairs("entity." + table(entity) + ".refs").get(field.toLowerCase(Locale.ROOT));
    }

    public static String mulRefTarget(String entity, String field) {
        return pairs("entity." + table(entity) + ".mulrefs").get(field.toLowerCase(Locale.ROOT));
    }

    public static List<String> entries(String entity) {
        return list("entity." + table(entity) + ".entries");
    }

    public static Map<String, String> defaults(String entity) {
        return pairs("entity." + entity + ".defaults");
    }

    public static String billnoPrefix(String entity) {
        return get("entity." + table(entity) + ".billno");
    }

    /** kind;caption[;statusField;allowed|values[;newValue]] of an operation, by entity then by its table. */
    public static String[] operation(String entity, String opKey) {
        String value = get("op." + entity + "." + opKey);
        if (value == null) {
            value = get("op." + table(entity) + "." + opKey);
        }
        return value == null ? null : value.split(";", -1);
    }
}
