/*
 * A list of pending talent recommendations that shows only rows in the recommended status and
 * controls which row operations are visible. It also adds checks to batch operations and opens a
 * follow-up form after entry operations. Before an operation runs, batch entry is blocked when the
 * selected rows span more than one talent-management organization, and batch keys go through
 * PendingRecommendService validators. Row-level keys are narrowed to the focused row. After a
 * successful entry operation, the form built by EntryExitPoolApplicationService opens, filled from
 * the queried recommendation bills. Its close callback, keyed by the operation key, refreshes the
 * list and hands batch results back to the service.
 */
package kd.tdc.talp.formplugin.web.recommend;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.IListView;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tdc.talp.business.ServiceFactory;
import kd.tdc.talp.business.application.service.EntryExitPoolApplicationService;
import kd.tdc.talp.business.servicehelper.FormBasicService;
import kd.tdc.talp.business.servicehelper.RecommendQueryHelper;
import kd.tdc.talp.common.enums.recommend.HandleStatusEnum;
import kd.tdc.talp.common.enums.recommend.RecommendStatusEnum;
import kd.tdc.talp.formplugin.formservice.PendingRecommendService;

/**
 * 待推荐列表插件
 */
public class PendingRecommendList extends HRDataBaseList {

    /**
     * These services are obtained once, when the class loads, and every instance of this plugin
     * shares them.
     */
    private static final PendingRecommendService PENDING_RECOMMEND_SERVICE = ServiceFactory.getService(PendingRecommendService.class);
    private static final EntryExitPoolApplicationService ENTRY_EXIT_SERVICE = ServiceFactory.getService(EntryExitPoolApplicationService.class);

    private static final FormBasicService FORM_BASIC_SERVICE = ServiceFactory.getService(FormBasicService.class);

    @Override
    public void packageData(PackageDataEvent packageDataEvent) {

        super.packageData(packageDataEvent);
        // 根据处理状态控制行操作的显示
        if(packageDataEvent.getSource() instanceof ListOperationColumnDesc&&packageDataEvent.getRowData().containsProperty("handlestatus")) {
            // For an operation column, the format value is the list of operation items rendered
            // for this row, so changing an item's visibility affects only this row.
            List<OperationColItem> operationColItems = (List<OperationColItem>) packageDataEvent.getFormatValue();
            String handleStatus = packageDataEvent.getRowData().getString("handlestatus");
            // 仅待处理状态显示入库和忽略操作
            boolean isBeHandleStatus = HRStringUtils.equals(handleStatus, HandleStatusEnum.BE_HANDLE.getStatus());
            // For example, a row whose handlestatus equals BE_HANDLE shows new_entry and ignore,
            // and any other status hides both. Other operation items keep their visibility.
            operationColItems.stream().filter(
                    opItem->"new_entry".equals(opItem.getOperationKey())|| "ignore".equals(opItem.getOperationKey()))
                    .forEach(opItem->opItem.setVisible(isBeHandleStatus));
        }
    }
    /**
     * 设置可进入人才库筛选条件：推荐状态
     * @param setFilterEvent
     */
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {

        super.setFilter(setFilterEvent);
        // The filter is appended after the base filters, so those still apply, and the list is
        // narrowed to rows whose recommendstatus equals RECOMMENDED.
        setFilterEvent.getQFilters().add(new QFilter("recommendstatus", "=", RecommendStatusEnum.RECOMMENDED.getStatus()));
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {

        super.beforeCreateListColumns(args);
        // The column handling is shared with other lists through FormBasicService, with
        // person.number as the key.
        FORM_BASIC_SERVICE.beforeCreateListColumns(args, "person.number");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("batch_entry".equals(operateKey)) {
            // 有该权限时才校验所选人员
            boolean hasExitPoolPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "3=0WAUGB+EOW", "talp_pendingrecommend",
                    "37LT8JOUT1XW");
            if (hasExitPoolPerm) {
                ListSelectedRowCollection listSelectedData = args.getListSelectedData();
                // 校验选中人的管理组织是否一致
                Set<Long> orgSet = listSelectedData.stream().map(ListSelectedRow::getMainOrgId).collect(Collectors.toSet());
                if (!CollectionUtils.isEmpty(orgSet) && orgSet.size() > 1) {
                    getView().showErrorNotification(ResManager.loadKDString("无法发起出池。当前所选择人员的所在储备池不是同一个人才管理组织。", "PendingRecommendList_0", "tdc-talp-formplugin"));
                    // Returning here means the batch validator below is not called for an
                    // operation that is already cancelled.
                    args.setCancel(true);
                    return;
                }

            }
        }
        // 调用批量校验类
        if ("batch_entry".equals(operateKey)||"batch_ignore".equals(operateKey)) {
            // The validator receives the plugin itself so it can act on this view, and it may
            // cancel the operation through args.
            PENDING_RECOMMEND_SERVICE.callValidatorBeforeDoOperation(args,operateKey,this);
        }

        // 行级操作只处理当前焦点行
        if ("ignore".equals(operateKey) || "new_entry".equals(operateKey)) {
            // The selection is cleared and refilled with the focused row, so a row button acts
            // only on the row it was clicked in, not on every checked row.
            ListSelectedRowCollection selectedRows = ((IListView) getView()).getSelectedRows();
            selectedRows.clear();
            selectedRows.add(operate.getListFocusRow());
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // A parameter is built for every operation key. Only a non-null result leads to a form
        // being opened.
        BillShowParameter bsp = ENTRY_EXIT_SERVICE.buildFormShowParameter(operateKey);
        // 打开人才库发起流程单据
        if (!Objects.isNull(bsp) && args.getOperationResult().isSuccess()) {
            // The close callback id is the operation key, which closedCallBack uses to decide
            // between refreshing and passing the result to the service.
            bsp.setCustomParam("formId", "talp_pendingrecommend");
            bsp.setCloseCallBack(new CloseCallBack(this, operateKey));
            List<Object> successPkIds = args.getOperationResult().getSuccessPkIds();
            // Each successful primary key is turned into text and parsed as a long, so each must
            // be numeric. Only id, org, recommendintopool and talentfile are queried.
            DynamicObject[] recommendBills = RecommendQueryHelper.queryOriginalBeRecommendedByIds("id,org,recommendintopool,talentfile", successPkIds.stream().map(item -> Long.parseLong(String.valueOf(item))).collect(Collectors.toList()));

            if ("batch_entry".equals(operateKey)) {
                // Each queried bill becomes one map of pool, talent file and recommendation id,
                // and the whole list is passed as the person parameter.
                List<Map<String, Object>> talentList = Lists.newArrayListWithExpectedSize(successPkIds.size());
                Arrays.stream(recommendBills).forEach(recommendBill -> {
                    Map<String, Object> talentMap = Maps.newHashMap();
                    talentMap.put("talentpool", recommendBill.getLong("recommendintopool"));
                    talentMap.put("talentfile", recommendBill.getLong("talentfile"));
                    talentMap.put("id", recommendBill.getLong("id"));
                    talentList.add(talentMap);
                });
                bsp.setCustomParam("person", talentList);
            }
            if ("new_entry".equals(operateKey)) {
                // new_entry has been narrowed to the focused row, so the first queried bill is
                // used. Its id is wrapped in a one-element list for talentrecommend.
                bsp.setCustomParam("talentpool", recommendBills[0].getLong("recommendintopool"));
                bsp.setCustomParam("talentfile", recommendBills[0].getLong("talentfile"));
                bsp.setCustomParam("talentrecommend", Lists.newArrayList(recommendBills[0].getLong("id")));
            }
            // This is reached only when a show parameter exists and the operation succeeded.
            getView().showForm(bsp);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        switch (actionId) {
            case "new_entry":
            case "batch_entry":
                // Both entry operations refresh the list when the opened form closes, whether or
                // not it returns data.
                getView().invokeOperation("refresh");
                break;
            default:
                break;
        }
        // 批量操作的回调交由服务处理
        if (!Objects.isNull(returnData) && ("batch_entry".equals(actionId) || "batch_ignore".equals(actionId))) {
            PENDING_RECOMMEND_SERVICE.doOperationClosedCallBack(returnData,actionId,this);
        }
    }
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        MessageBoxResult result = event.getResult();
        // After the user answers Yes, batch_ignore runs again with the option variable isopcancel
        // set to "0". Any other answer or callback id does nothing.
        if (HRStringUtils.equals(callBackId, "batch_ignore") && result.equals(MessageBoxResult.Yes)) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("isopcancel", "0");
            getView().invokeOperation("batch_ignore" ,option);
        }
    }
}
