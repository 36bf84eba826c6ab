/*
 * Base plugin for workbench card forms: before binding data it calls an empty initData hook for
 * subclasses, and it checks a fixed permission for the current user on the shown form.
 */
package kd.tdc.talp.formplugin.web.workbench;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class CardCommonPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void beforeBindData(EventObject e) {
        // 初始化数据
        super.beforeBindData(e);
        initData();
    }

    // 初始化数据
    protected void initData() {

    }

    // 判断当前用户在当前表单上是否有查看卡片权限
    public boolean hasViewCardPerm() {
        // The check uses the form id from the show parameter, so each form using this plugin is
        // checked on its own.
        String formId = this.getView().getFormShowParameter().getFormId();
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "3=0WAUGB+EOW",
            formId,"3NFN+34N3ZCT");
    }
}
