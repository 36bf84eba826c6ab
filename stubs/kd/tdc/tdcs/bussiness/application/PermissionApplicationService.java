// Replacement of the sibling module (kd.tdc.tdcs): data rules from the current user's permission rows.
package kd.tdc.tdcs.bussiness.application;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PermissionApplicationService {

    /**
     * Limits the entity's rows to the orgs where the current user holds the permission item
     * (perm_userperm). Null when the user holds it for all orgs (org 0); a filter matching
     * nothing when the user holds it nowhere. The org field is createorg for tdcs_talentpool,
     * org otherwise.
     */
    public static QFilter getDataRule(String appId, String entity, String permItemId) {
        long userId = RequestContext.get().getCurrUserId();
        DynamicObject[] rows = new HRBaseServiceHelper("perm_userperm").queryOriginalArray("org", new QFilter[]{
                new QFilter("user", "=", userId), new QFilter("entity", "=", entity),
                new QFilter("permitem", "=", permItemId)});
        Set<Long> orgIds = new LinkedHashSet<>();
        for (DynamicObject row : rows) {
            long orgId = row.getLong("org");
            if (orgId == 0L) {
                return null;
            }
            orgIds.add(orgId);
        }
        if (orgIds.isEmpty()) {
            return new QFilter("id", "=", 0L);
        }
        String orgField = "tdcs_talentpool".equals(entity) ? "createorg" : "org";
        return new QFilter(orgField, "in", orgIds);
    }
}
