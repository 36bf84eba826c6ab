/*
 * Extends the list of talent pool entry and exit bills. It sets up the person number column and
 * applies filter defaults on the first load when the list is opened from the reserve talent form.
 * Clicking a person's name opens that bill in the entry or exit form. After a successful
 * operation, EntryExitPoolApplicationService may supply a bill form for that operation key, which
 * opens with a close callback keyed by the same operation key. Terminate is validated before it
 * runs, refreshed after it and passed on in closedCallBack, all through TerminationBillService.
 */
package kd.tdc.talp.formplugin.web.entryexitpool;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tdc.talp.business.ServiceFactory;
import kd.tdc.talp.business.application.service.EntryExitPoolApplicationService;
import kd.tdc.talp.business.servicehelper.EntryExitPoolQueryHelper;
import kd.tdc.talp.business.servicehelper.FormBasicService;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.talp.formplugin.formservice.TerminationBillService;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;

/**
 * 人才池操作单据 列表页插件
 */
public class EntryExitPoolBillList extends HRDataBaseList {

    private static final EntryExitPoolApplicationService ENTRY_EXIT_POOL_SERVICE = ServiceFactory.getService(EntryExitPoolApplicationService.class);
    private static final FormBasicService FORM_BASIC_SERVICE = ServiceFactory.getService(FormBasicService.class);
    private static final TerminationBillService TERMINATION_BILL_SERVICE = ServiceFactory.getService(TerminationBillService.class);


    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // Column setup is delegated to FORM_BASIC_SERVICE with the person.number field.
        FORM_BASIC_SERVICE.beforeCreateListColumns(args, "person.number");
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        ListShowParameter fsp = (ListShowParameter) getView().getFormShowParameter();
        Map<String, Object> params = fsp.getCustomParams();
        if (!CollectionUtils.isEmpty(params)) {
            Object formId = params.get("formId");
            Object isFirstLoad = params.get("isFirstLoad");
            // Defaults apply only when the list is opened from tdcs_reservetalent with isFirstLoad
            // "true". businessstatus gets the passed status, and talentpool.name gets every id
            // from the JSON nodeIds array as a string; for example, "[11,12]" gives defaults "11"
            // and "12". isFirstLoad is then written back as "false" into the same params map.
            if (!Objects.isNull(formId) && "tdcs_reservetalent".equals(formId) && "true".equals(isFirstLoad)) {
                List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
                commonFilterColumns.forEach(item -> {
                    String fieldName = item.getFieldName();
                    if (fieldName.equals("businessstatus")) {
                        item.setDefaultValue((String) params.get("status"));
                    } else if (fieldName.equals("talentpool.name")) {
                        Object nodeIds = params.get("nodeIds");
                        if (!Objects.isNull(nodeIds)) {
                            List<Long> nodeIdsArr = SerializationUtils.fromJsonString(nodeIds.toString(), List.class);
                            item.setDefaultValues(nodeIdsArr.stream().map(Object::toString).toArray());
                        }
                    }
                });
                // 标记已添加
                params.put("isFirstLoad", "false");
            }
        }
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Unlike the edit page, the list also passes the operation key to the terminate
        // validation.
        if (HRStringUtils.equals(operateKey, "terminate")) {
            TERMINATION_BILL_SERVICE.callValidatorBeforeDoOperation(args, operateKey, this);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // Each successful operation asks the service for a show parameter built for its operation
        // key. When one is returned, it opens with formId talp_entryexitpoolbase and a close
        // callback whose action id is the operation key, and closedCallBack checks that id against
        // terminate.
        if (!Objects.isNull(args.getOperationResult()) && args.getOperationResult().isSuccess()) {

            BillShowParameter bsp = ENTRY_EXIT_POOL_SERVICE.buildFormShowParameter(operateKey);
            if (!Objects.isNull(bsp)) {
                bsp.setCustomParam("formId", "talp_entryexitpoolbase");
                bsp.setCloseCallBack(new CloseCallBack(this, operateKey));
                getView().showForm(bsp);
            }
        }
        // Refresh handling for terminate runs whether or not the operation succeeded, and the args
        // are passed on unchanged.
        if ("terminate".equals(operateKey)) {
            TERMINATION_BILL_SERVICE.refreshAfterDoOperation(args, this);
        }
    }


    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        // Clicking the person name replaces the default link action and loads the focused bill.
        // The bill opens in a new main tab as talp_entrypoolbill for the in-pool apply type and as
        // talp_exitpoolbill for any other. It is editable when isBeSubmitStatus holds for its
        // business status and read-only otherwise.
        if ("person_name".equals(fieldName)) {
            args.setCancel(true);
            Object focusRowPkId = getFocusRowPkId();
            DynamicObject bill = EntryExitPoolQueryHelper.queryOriginalOneByIds("id,applytype,businessstatus", focusRowPkId);
            BillShowParameter bsp = new BillShowParameter();
            bsp.setCustomParam("formId", "talp_entryexitpoolbase");
            bsp.setPkId(bill.get("id"));
            bsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            String applyType = bill.getString("applytype");
            if (ApplyTypeEnum.IN_POOL_PAGE.getStatus().equals(applyType)) {
                bsp.setFormId("talp_entrypoolbill");
            } else {
                bsp.setFormId("talp_exitpoolbill");
            }
            String businessStatus = bill.getString("businessstatus");
            if (EntryExitPoolStatusEnum.isBeSubmitStatus(businessStatus)) {
                bsp.setStatus(OperationStatus.EDIT);
            } else {
                bsp.setStatus(OperationStatus.VIEW);
            }
            getView().showForm(bsp);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // Only a terminate callback that returned data is handed to TerminationBillService,
        // together with its action id.
        if (!Objects.isNull(returnData) && "terminate".equals(actionId)) {
            TERMINATION_BILL_SERVICE.doOperationClosedCallBack(returnData, actionId, this);
        }
    }
}
