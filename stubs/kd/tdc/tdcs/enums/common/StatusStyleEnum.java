// Replacement of the sibling module (kd.tdc.tdcs): colour palette of status labels.
package kd.tdc.tdcs.enums.common;

import java.util.HashMap;
import java.util.Map;

public enum StatusStyleEnum {
    BLUE("#276FF5", "#E9F1FE"),
    GREEN("#1BA854", "#E8F6EE"),
    ORANGE("#FF991C", "#FFF5E8"),
    RED("#FB2323", "#FEE9E9"),
    GREY("#666666", "#F2F2F2");

    private final String foreColor;
    private final String backColor;

    StatusStyleEnum(String foreColor, String backColor) {
        this.foreColor = foreColor;
        this.backColor = backColor;
    }

    /**
     * Control metadata for a status label: type 1 gives text and background colour, any other
     * type the text colour only; the entries of extra (a Map, may be null) are added.
     */
    public static Map<String, Object> buildStyleMap(StatusStyleEnum style, int type, Map<String, Object> extra) {
        Map<String, Object> map = new HashMap<>();
        if (style != null) {
            map.put("forecolor", style.foreColor);
            if (type == 1) {
                map.put("backcolor", style.backColor);
            }
        }
        if (extra != null) {
            map.putAll(extra);
        }
        return map;
    }
}
