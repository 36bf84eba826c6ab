// Replacement of the sibling module (kd.tdc.tdcs): day differences and integer averages.
package kd.tdc.tdcs.common.util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CommonUtils {

    /** Whole days from one date to another; 0 when either is null. */
    public static long dayDiff(Date from, Date to) {
        if (from == null || to == null) {
            return 0L;
        }
        return TimeUnit.MILLISECONDS.toDays(to.getTime() - from.getTime());
    }

    /** The integer part of total / count as a string ("0" for count 0): 30 over 2 gives "15", 6.0 over 2 gives "3". */
    public static String substringInteger(double total, int count) {
        if (count == 0) {
            return "0";
        }
        return String.valueOf((long) (total / count));
    }
}
