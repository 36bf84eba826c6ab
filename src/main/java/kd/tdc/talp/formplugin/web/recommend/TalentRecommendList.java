/*
 * A list of talent recommendations in which delete and submit are routed through
 * TalentRecommendService. Before either runs, the service validator gets the operation key and
 * this plugin. When a form opened for either key closes with data, that data goes back to the
 * service. After submit, the service handles the refresh. A Yes on the submit confirmation re-runs
 * submit with isopcancel set to "0".
 */
package kd.tdc.talp.formplugin.web.recommend;

import java.util.Objects;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tdc.talp.business.ServiceFactory;
import kd.tdc.talp.business.servicehelper.FormBasicService;
import kd.tdc.talp.formplugin.formservice.TalentRecommendService;

/**
 * 人才推荐列表插件
 */
public class TalentRecommendList extends HRDataBaseList {

    private static final TalentRecommendService RECOMMEND_SERVICE = ServiceFactory.getService(TalentRecommendService.class);

    private static final FormBasicService FORM_BASIC_SERVICE = ServiceFactory.getService(FormBasicService.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {

        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Delete and submit share the same validator entry point and are told apart by the key
        // passed in.
        if (HRStringUtils.equals(operateKey, "delete")) {
            RECOMMEND_SERVICE.callValidatorBeforeDoOperation(args,operateKey,this);
        }
        if (HRStringUtils.equals(operateKey, "submit")) {
            RECOMMEND_SERVICE.callValidatorBeforeDoOperation(args,operateKey,this);
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {

        super.beforeCreateListColumns(args);
        // The column setup is shared with the pending list through FormBasicService, using the
        // same person.number key.
        FORM_BASIC_SERVICE.beforeCreateListColumns(args, "person.number");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {

        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // Callbacks that return no data are ignored, as are all action ids other than delete and
        // submit.
        if (!Objects.isNull(returnData)) {
            if (HRStringUtils.equals(actionId, "delete")) {
                RECOMMEND_SERVICE.doOperationClosedCallBack(returnData,actionId,this);
            }
            if (HRStringUtils.equals(actionId, "submit")) {
                RECOMMEND_SERVICE.doOperationClosedCallBack(returnData,actionId,this);
            }
        }
    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if ("submit".equals(operateKey)) {
          // The full operation args are passed, so the service can check the operation result
          // before refreshing.
          RECOMMEND_SERVICE.refreshAfterDoOperation(args,this);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        MessageBoxResult result = event.getResult();
        // Only a Yes to the submit confirmation re-runs submit, with isopcancel set to "0". Other
        // answers and callback ids do nothing.
        if (HRStringUtils.equals(callBackId, "submit") && result.equals(MessageBoxResult.Yes)) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("isopcancel", "0");
            getView().invokeOperation("submit",option);
        }
    }
}
