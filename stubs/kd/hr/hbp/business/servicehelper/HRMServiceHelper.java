// Stand-in for the HR base platform (kd.hr.hbp): cross-app service calls (only the person-to-user lookup).
package kd.hr.hbp.business.servicehelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRMServiceHelper {

    /**
     * ("hrpi", "IHRPIPersonService", "getUserIdByPersonInfo", {Map{"person": ids}}) answers
     * {"success": true, "data": Map{personId: {"user": userId}}} from hrpi_personuserrel;
     * any other call answers {"success": false}.
     */
    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        Map<String, Object> result = new HashMap<>();
        if ("hrpi".equals(app) && "IHRPIPersonService".equals(service) && "getUserIdByPersonInfo".equals(method)
                && args != null && args.length > 0 && args[0] instanceof Map) {
            Object personIds = ((Map<?, ?>) args[0]).get("person");
            Map<Long, Map<String, Long>> data = new LinkedHashMap<>();
            if (personIds instanceof Collection && !((Collection<?>) personIds).isEmpty()) {
                DynamicObject[] rows = new HRBaseServiceHelper("hrpi_personuserrel").queryOriginalArray("person,user",
                        new QFilter[]{new QFilter("person", "in", personIds)});
                for (DynamicObject row : rows) {
                    Map<String, Long> info = new HashMap<>();
                    info.put("user", row.getLong("user"));
                    data.putIfAbsent(row.getLong("person"), info);
                }
            }
            result.put("success", Boolean.TRUE);
            result.put("data", data);
            return result;
        }
        result.put("success", Boolean.FALSE);
        return result;
    }
}
