/*
 * Handles the batch operations batch_entry and batch_ignore on a list of pending recommendations
 * by overriding BatchConfirmBasicService hooks. createExcelHeadData picks the export columns per
 * operation key. createExcelExportData queries the selected bills and marks each row operable or
 * not from the validation messages. When every row validates, batch_ignore asks for confirmation
 * first. After the dialog closes, failed rows are dropped from the selection and the same
 * operation is invoked again with isopcancel set to 0. Header keys and row map keys must stay
 * identical for the export columns to line up.
 */
package kd.tdc.talp.formplugin.formservice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.talp.business.servicehelper.BatchConfirmBasicService;
import kd.tdc.talp.common.enums.recommend.HandleStatusEnum;
import kd.tdc.talp.common.enums.recommend.RecommendStatusEnum;

/**
 * @ Description: 待推荐人Service
 */
public class PendingRecommendService extends BatchConfirmBasicService {


    /**
     * Delegates to the String overload, so callers holding only an operation key get the same
     * headers.
     */
    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        String opKey = operate.getOperateKey();
        return createExcelHeadData(opKey);
    }


    /**
     * Continues only when the returned map is non-empty and its iscofirm flag is true. Primary
     * keys cached under failpkid as a Base64-serialized list become ListSelectedRow objects and
     * are removed from the current selection, so the re-invoked operation runs on the remaining
     * rows.
     */
    @Override
    public void doOperationClosedCallBack(Object returnData, String opKey, AbstractFormPlugin formPlugin) {

        Map<String, Object> result = (Map<String, Object>) returnData;
        if (!CollectionUtils.isEmpty(result) && (Boolean) result.get("iscofirm")) {
            IListView listView = (IListView) formPlugin.getView();
            String failPkIdString = listView.getPageCache().get("failpkid");
            // When the cache entry is absent or empty, nothing is removed and the operation is
            // invoked again on the whole selection.
            if (!HRStringUtils.isEmpty(failPkIdString)) {
                List<Object> failPkIds = SerializationUtils.deSerializeFromBase64(failPkIdString);
                List<ListSelectedRow> failRows = failPkIds.stream().map(ListSelectedRow::new).collect(Collectors.toList());
                ListSelectedRowCollection selectedRows = listView.getSelectedRows();
                selectedRows.removeAll(failRows);
            }

            OperateOption option = OperateOption.create();
            option.setVariableValue("isopcancel", "0");
            listView.invokeOperation(opKey, option);
        }

    }

    /**
     * @description 对操作所有选择数据的校验结果是成功的处理
     * @params: operationResult 操作结果值
     * @params: operate          操作
     * @params: formPlugin       表单插件
     */
    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {

        // For batch_ignore this shows an OK/Cancel box whose listener is keyed by the operation
        // key, and returns true without calling the base handling. Every other key falls through
        // to super.
        if (HRStringUtils.equals(operate.getOperateKey(), "batch_ignore")) {
            //如果是忽略操作，以确认框的方式提示
            formPlugin.getView().showConfirm(ResManager.loadKDString("将要忽略所选推荐人，请确认是否继续？", "PendingRecommendService_29", "tdc-talp-formplugin"),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener(operate.getOperateKey(), formPlugin));
            return true;
        }

        return super.handleValidateResultForAllSuccess(operationResult, operate, formPlugin);
    }


    /**
     * @description 操作校验错误信息处理
     * @params: OperationResult operationResult
     */
    public void showValidateErrorMessage(OperationResult operationResult, FormOperate operate) {

        // The operation's view is cast to IListView, so this must only run for operations started
        // from a list.
        IListView listView = (IListView) operate.getView();
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        if (CollectionUtils.isEmpty(allErrorOrValidateInfo)) {
            return;
        }
        // Messages are compared as text. For example, three infos all saying "A" give one
        // notification with "A", while "A" followed by "B" opens the full result view under the
        // operation's name.
        String firstErrorMsg = getErrorMsg(allErrorOrValidateInfo.get(0));
        //判断后续是否存在不同的错误信息
        boolean isExistsDifferentError = allErrorOrValidateInfo.stream().map(operateInfo -> this.getErrorMsg(operateInfo))
                .anyMatch(errorMsg -> !errorMsg.equals(firstErrorMsg));
        if (isExistsDifferentError) {
            //存在不同则打开信息显示界面
            listView.showOperationResult(operationResult, operate.getOperateName().getLocaleValue());
        } else {
            //否则只弹出第一条数据的错误信息
            listView.showErrorNotification(firstErrorMsg);
        }
    }

    /**
     * @description 校验完成后的单据导出
     * @params: OperationResult operationResult：业务操作保存完成后的结果数据
     * @params: operate：业务操作的实时操作对象
     * @params: formPlugin 表单插件
     */
    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        IListView listView = (IListView) formPlugin.getView();
        // Primary keys are parsed from their string form into Long, so non-numeric keys throw
        // NumberFormatException here.
        List<Long> pkIds = listView.getSelectedRows().stream().map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString())).collect(Collectors.toList());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(listView.getBillFormId());
        QFilter qFilter = new QFilter("id", "in", pkIds);
        // This field list must include every property the row-building overload reads; a new
        // export column needs its field added here as well as in the row map.
        DynamicObject[] dys = serviceHelper.queryOriginalArray("id,person.name,person.number,org.name,handlestatus,billno,handletime," +
                "talentfile.adminorg.name,talentfile.position.name,talentfile.stdposition.name,talentfile.job.name," +
                "recommendstatus,recommenddate,recommendemp.name,recommendemp.number,recommendintopool.name,recommendsource.name,handler.name,handler.number", qFilter.toArray());
        //数据处理
        return createExcelExportData(operationResult, dys);
    }

    public List<Map<String, Object>> createExcelExportData(OperationResult operationResult, DynamicObject[] dys) {
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();

        // Messages are grouped per bill id, and several messages for one bill are joined with the
        // platform line separator. For example, bill 100 with "X" and "Y" maps to "X" + separator
        // + "Y".
        Map<Long, String> errorInfo = allErrorOrValidateInfo.stream()
                .collect(Collectors.toMap(opInfo -> Long.valueOf(opInfo.getPkValue().toString()),
                        IOperateInfo::getMessage, (v1, v2) -> v1 + System.lineSeparator() + v2));
        // 10 is only the starting capacity; the list grows with the number of bills.
        List<Map<String, Object>> exportData = new ArrayList<>(10);
        for (DynamicObject dy : dys) {
            Map<String, Object> excelRowData = new HashMap<>(16);
            long billId = dy.getLong("id");

            // A bill with no message is marked 是 and its reason entry is null; any message marks
            // it 否.
            String errorMessage = errorInfo.get(billId);
            excelRowData.put("isoperable", HRStringUtils.isEmpty(errorMessage)
                    ? ResManager.loadKDString("是", "PendingRecommendService_19", "tdc-talp-formplugin")
                    : ResManager.loadKDString("否", "PendingRecommendService_20", "tdc-talp-formplugin"));
            excelRowData.put("cannotoperatereason", errorMessage);
            excelRowData.put("name", dy.getString("person.name"));
            excelRowData.put("number", dy.getString("person.number"));
            excelRowData.put("billno", dy.getString("billno"));
            excelRowData.put("recommendemp.name",dy.getString("recommendemp.name"));
            excelRowData.put("recommendemp.number",dy.getString("recommendemp.number"));
            excelRowData.put("adminorg", dy.getString("talentfile.adminorg.name"));
            excelRowData.put("position", dy.getString("talentfile.position.name"));
            excelRowData.put("stdposition", dy.getString("talentfile.stdposition.name"));
            excelRowData.put("job", dy.getString("talentfile.job.name"));
            excelRowData.put("org", dy.getString("org.name"));
            // An unknown handle status code exports as an empty string, while an unknown recommend
            // status code below exports as a single space.
            HandleStatusEnum handleStatusEnum = HandleStatusEnum.getEnumByStatus(dy.getString("handlestatus"));
            String handleStatus = Objects.isNull(handleStatusEnum) ? "" : handleStatusEnum.getDesc();
            excelRowData.put("handlestatus", handleStatus);
            excelRowData.put("recommendintopool", dy.getString("recommendintopool.name"));
            excelRowData.put("recommendsource", dy.getString("recommendsource.name"));
            RecommendStatusEnum recommendStatusEnum = RecommendStatusEnum.getEnumByStatus(dy.getString("recommendstatus"));
            String recommendStatus = Objects.isNull(recommendStatusEnum) ? " " : recommendStatusEnum.getDesc();
            excelRowData.put("recommendstatus", recommendStatus);
            // Both dates are cut to yyyy-MM-dd, so handletime loses its time of day; null dates
            // export as empty strings.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date recommendDate = dy.getDate("recommenddate");
            excelRowData.put("recommenddate", Objects.isNull(recommendDate) ? "" : sdf.format(recommendDate));
            excelRowData.put("handler.name", dy.getString("handler.name"));
            excelRowData.put("handler.number", dy.getString("handler.number"));
            Date handleTime = dy.getDate("handletime");
            excelRowData.put("handletime", Objects.isNull(handleTime) ? "" : sdf.format(handleTime));
            exportData.add(excelRowData);
        }
        return exportData;
    }

    /**
     * @param opKey
     * @return java.util.List<kd.hr.hbp.business.servicehelper.HRExportHeadObject>
     */
    public List<HRExportHeadObject> createExcelHeadData(String opKey) {
        //设置导出列表头
        List<HRExportHeadObject> headDataList = new ArrayList<>(16);
        // Only batch_entry and batch_ignore add the two leading operability columns. Any other key
        // gets just the common columns, so the isoperable and cannotoperatereason values in the
        // rows have no header. A null opKey throws here.
        if (opKey.equals("batch_entry")) {
            headDataList.add(new HRExportHeadObject("isoperable", ResManager.loadKDString("是否可入池", "PendingRecommendService_17", "tdc-talp-formplugin")));
            headDataList.add(new HRExportHeadObject("cannotoperatereason", ResManager.loadKDString("不可入池的原因", "PendingRecommendService_18", "tdc-talp-formplugin")));
        }
        if (opKey.equals("batch_ignore")) {
            headDataList.add(new HRExportHeadObject("isoperable", ResManager.loadKDString("是否可忽略", "PendingRecommendService_23", "tdc-talp-formplugin")));
            headDataList.add(new HRExportHeadObject("cannotoperatereason", ResManager.loadKDString("不可忽略的原因", "PendingRecommendService_24", "tdc-talp-formplugin")));
        }
        // The order of additions is the column order, and each key must equal a key written by the
        // row builder.
        headDataList.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名", "PendingRecommendService_6", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("number", ResManager.loadKDString("工号", "PendingRecommendService_7", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("billno", ResManager.loadKDString("单据编号", "PendingRecommendService_26", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("org", ResManager.loadKDString("人才管理组织", "PendingRecommendService_8", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("adminorg", ResManager.loadKDString("部门", "PendingRecommendService_9", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("position", ResManager.loadKDString("当前岗位", "PendingRecommendService_10", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("stdposition", ResManager.loadKDString("当前标准岗位", "TalentRecommendService_25", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("job", ResManager.loadKDString("当前职位", "TalentRecommendService_26", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("handlestatus", ResManager.loadKDString("处理状态", "PendingRecommendService_25", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("recommendintopool", ResManager.loadKDString("推荐入池", "PendingRecommendService_11", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("recommendsource", ResManager.loadKDString("推荐来源", "PendingRecommendService_12", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("recommendemp.name", ResManager.loadKDString("推荐人姓名", "PendingRecommendService_14", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("recommendemp.number", ResManager.loadKDString("推荐人工号", "PendingRecommendService_15", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("recommenddate", ResManager.loadKDString("推荐日期", "PendingRecommendService_16", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("handler.name", ResManager.loadKDString("处理人", "PendingRecommendService_27", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("handler.number", ResManager.loadKDString("处理人工号", "PendingRecommendService_28", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("handletime", ResManager.loadKDString("处理时间", "PendingRecommendService_30", "tdc-talp-formplugin")));
        return headDataList;
    }

}
