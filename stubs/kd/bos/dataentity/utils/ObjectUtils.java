// Stand-in for the host form platform (kd.bos): emptiness of any value.
package kd.bos.dataentity.utils;

import java.util.Collection;
import java.util.Map;

public class ObjectUtils {

    public static boolean isEmpty(Object value) {
        return value == null || value instanceof Map && ((Map<?, ?>) value).isEmpty()
                || value instanceof Collection && ((Collection<?>) value).isEmpty()
                || value instanceof String && ((String) value).isEmpty()
                || value instanceof Object[] && ((Object[]) value).length == 0;
    }
}
