// Stand-in for the HR base platform (kd.hr.hbp): null-safe property reads on a DynamicObject.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDyObjectPropUtil {

    /** The property as a string; "" when the object is null. */
    public static String getString(DynamicObject dy, String prop) {
        return dy == null ? "" : dy.getString(prop);
    }

    public static String getName(DynamicObject dy) {
        return getString(dy, "name");
    }
}
