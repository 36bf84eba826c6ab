// Stand-in for the host form platform (kd.bos): permission checks over the perm_userperm rows of the store (org 0 = all orgs).
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {

    public static boolean checkPermission(long userId, String appId, String formId, String permItemId) {
        return rows(userId, formId, permItemId).length > 0;
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String formId,
                                                  String permItemId, boolean includeDisabled) {
        DynamicObject[] rows = rows(userId, formId, permItemId);
        boolean all = Arrays.stream(rows).anyMatch(row -> row.getLong("org") == 0L);
        List<Long> orgs = all ? Arrays.stream(Store.query("bos_org")).map(org -> org.getLong("id")).collect(Collectors.toList())
                : Arrays.stream(rows).map(row -> row.getLong("org")).distinct().collect(Collectors.toCollection(ArrayList::new));
        return new HasPermOrgResult(all, orgs);
    }

    private static DynamicObject[] rows(long userId, String formId, String permItemId) {
        return Store.query("perm_userperm", new QFilter("user", "=", userId),
                new QFilter("entity", "=", formId), new QFilter("permitem", "=", permItemId));
    }
}
