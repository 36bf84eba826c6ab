/*
 * Builds the confirmation step for batch operations on a list of talent recommendation bills. When
 * validation rejects some selected rows, it reloads every selected bill and turns each one into a
 * spreadsheet row holding its error text and display fields. It pairs these rows with column
 * headers chosen by operation key, then opens a confirmation page whose close callback reports
 * back to the form plugin under that key. When all rows pass, only the "submit" key gets an
 * OK/Cancel prompt. The public overloads take plain inputs and need no list view.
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

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.talp.business.servicehelper.BatchConfirmBasicService;
import kd.tdc.talp.common.enums.recommend.RecommendStatusEnum;
import kd.tdc.tdcs.bussiness.formservice.batchconfirm.ConfirmPageUtil;

public class TalentRecommendService extends BatchConfirmBasicService {

    /**
     * Derives the page's text from two counts. For example, allRowsSize 10 and failSize 3 give a
     * fit count of "7" and a not-fit count of "3", and the operation's display name fills each {0}
     * placeholder. It always returns true after the page is shown.
     */
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        // 操作名
        String opName = operate.getOperateName().getLocaleValue();
        // 提示语：共选择XX条数据，其中
        String allNumLbl = ResManager.loadKDString("共选择{0}条数据，其中：", "TalentRecommendService_0", "tdc-talp-formplugin", allRowsSize);
        // 符合条件的数量
        String fitNumLbl = String.valueOf(allRowsSize - failSize);
        // 符合条件，可操作***
        String fitLbl = ResManager.loadKDString("条符合条件，可操作{0}", "TalentRecommendService_1", "tdc-talp-formplugin", opName);
        // 不符合条件的数量
        String noFitNumLbl = String.valueOf(failSize);
        // 不符合条件，将被跳过
        String noFitLbl = ResManager.loadKDString("条不符合条件，将为你跳过", "TalentRecommendService_2", "tdc-talp-formplugin");
        // 导出的Excel名
        String excelName = ResManager.loadKDString("{0}确认", "TalentRecommendService_3", "tdc-talp-formplugin", opName);
        // 最后一个文案
        String finalLbl = ResManager.loadKDString("{0}选中的数据，确定要继续吗？", "TalentRecommendService_4", "tdc-talp-formplugin", opName);
        // The column keys made here must match the map keys written by the row builder, or the
        // columns stay empty.
        List<HRExportHeadObject> headDataList = createExcelHeadData(operate);
        // Rows cover every selected bill, not just the failed ones, so the spreadsheet shows both
        // operable and skipped rows.
        List<Map<String, Object>> exportDataList = createExcelExportData(operationResult, operate, formPlugin);
        FormShowParameter confirmPage = ConfirmPageUtil.getBatchConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, finalLbl, excelName, exportDataList, headDataList);
        // The operation key travels with the close callback, so the plugin's close handler can
        // tell which operation this confirmation belongs to.
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, operate.getOperateKey()));
        confirmPage.setCaption(ResManager.loadKDString("操作确认", "TalentRecommendService_5", "tdc-talp-formplugin"));
        formPlugin.getView().showForm(confirmPage);
        return true;
    }

    /**
     * Reads only the operation key and passes it to the string overload.
     */
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        String opKey = operate.getOperateKey();
        return createExcelHeadData(opKey);
    }

    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        // The cast assumes the plugin's view is a list view; any other view type throws
        // ClassCastException here.
        IListView listView = (IListView) formPlugin.getView();
        // Primary keys are parsed through toString into Long, so this step needs numeric keys; a
        // non-numeric key throws NumberFormatException.
        List<Long> pkIds = listView.getSelectedRows().stream().map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString())).collect(Collectors.toList());
        // Queries the entity whose form id the list shows, so the loaded records have the same
        // type as the selected rows.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(listView.getBillFormId());
        QFilter qFilter = new QFilter("id", "in", pkIds);
        // The row builder reads exactly these properties, so any property added there must also be
        // added to this field list.
        DynamicObject[] dys = serviceHelper.query("id , person , billno , talentfile , recommendemp , recommendintopool , recommendsource , recommendstatus , recommenddate , org",
                qFilter.toArray());
        return createExcelExportData(operationResult, dys);
    }

    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        // Only "submit" gets a confirm prompt. Its listener is keyed by the operation key, and
        // every other key returns false without showing anything.
        if (HRStringUtils.equals(operate.getOperateKey(), "submit")) {
            formPlugin.getView().showConfirm(ResManager.loadKDString("将要完成已选人才的推荐，请确认是否继续？", "TalentRecommendService_27", "tdc-talp-formplugin"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(operate.getOperateKey(), formPlugin));
            return true;
        }
        return false;
    }

    public List<Map<String, Object>> createExcelExportData(OperationResult operationResult, DynamicObject[] dys) {
        // Collects every error and validation message from the operation result. These messages
        // decide each row's reason and operable flag below.
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        // 错误信息
        Map<Long, String> errorInfo = allErrorOrValidateInfo.stream().collect(Collectors.toMap(opInfo -> Long.valueOf(opInfo.getPkValue().toString()), IOperateInfo::getMessage, (v1, v2) -> v1 + System.lineSeparator() + v2));
        // 构造Excel导出行
        List<Map<String, Object>> exportData = new ArrayList<>(10);
        // Produces one output row per loaded record, in the order the query returned them.
        for (DynamicObject talentRec : dys) {
            Map<String, Object> excelRowData = new HashMap<>(16);
            // ID
            long billId = talentRec.getLong("id");
            // 该单据的错误信息
            String errorMessage = errorInfo.get(billId);
            // A bill with no message gets a null reason here and "是" in the operable column below.
            excelRowData.put("cannotoperatereason", errorMessage);
            excelRowData.put("isoperable", HRStringUtils.isEmpty(errorMessage) ? ResManager.loadKDString("是", "TalentRecommendService_19", "tdc-talp-formplugin") :
                    ResManager.loadKDString("否", "TalentRecommendService_20", "tdc-talp-formplugin"));
            // 姓名工号
            DynamicObject person = talentRec.getDynamicObject("person");
            excelRowData.put("name", HRDyObjectPropUtil.getString(person, "name"));
            excelRowData.put("number", HRDyObjectPropUtil.getString(person, "number"));

            // 档案中的部门、岗位、标准岗位、职位
            DynamicObject talentFileDy = talentRec.getDynamicObject("talentfile");
            // When the talent file is empty, the four file columns are not put into the map at
            // all. The recommender columns below write empty strings instead.
            if (!HRObjectUtils.isEmpty(talentFileDy)) {
                excelRowData.put("adminorg", talentFileDy.getString("adminorg.name"));
                excelRowData.put("position", talentFileDy.getString("position.name"));
                excelRowData.put("stdposition", talentFileDy.getString("stdposition.name"));
                excelRowData.put("job", talentFileDy.getString("job.name"));
            }

            // 推荐人姓名工号
            DynamicObject recommendEmpDy = talentRec.getDynamicObject("recommendemp");
            if (HRObjectUtils.isEmpty(recommendEmpDy)) {
                excelRowData.put("recommendemp.name", "");
                excelRowData.put("recommendemp.number", "");
            } else {
                excelRowData.put("recommendemp.name", recommendEmpDy.getString("name"));
                excelRowData.put("recommendemp.number", recommendEmpDy.getString("number"));
            }
            // 人才管理组织
            String createOrg = HRDyObjectPropUtil.getName(talentRec.getDynamicObject("org"));
            excelRowData.put("org", createOrg);

            //单据编码
            String billNo = talentRec.getString("billno");
            excelRowData.put("billno", billNo);
            // 推荐入池
            String recommendIntoPool = HRDyObjectPropUtil.getName(talentRec.getDynamicObject("recommendintopool"));
            excelRowData.put("recommendintopool", recommendIntoPool);
            // 推荐来源
            String recommendSource = HRDyObjectPropUtil.getName(talentRec.getDynamicObject("recommendsource"));
            excelRowData.put("recommendsource", recommendSource);
            // 推荐状态
            RecommendStatusEnum recommendStatusEnum = RecommendStatusEnum.getEnumByStatus(talentRec.getString("recommendstatus"));
            // A status code that does not map to an enum value shows as a single space, not as an
            // empty cell.
            String recommendStatus = Objects.isNull(recommendStatusEnum) ? " " : recommendStatusEnum.getDesc();
            excelRowData.put("recommendstatus", recommendStatus);

            // A new formatter is created for each row, so no SimpleDateFormat instance is shared
            // between calls or threads. Dates render as, for example, "2020-01-31".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // 推荐日期
            Date recommendDate = talentRec.getDate("recommenddate");
            // A null date leaves the "recommenddate" key absent from the row.
            if (recommendDate != null) {
                String formatDate = sdf.format(recommendDate);
                excelRowData.put("recommenddate", formatDate);
            }

            exportData.add(excelRowData);
        }
        return exportData;
    }

    /**
     * List order sets the column order. "delete" and "submit" each add two leading columns for the
     * operable flag and the reason, and any other key gets only the common columns. A null opKey
     * throws NullPointerException at the first equals call.
     */
    public List<HRExportHeadObject> createExcelHeadData(String opKey) {
        List<HRExportHeadObject> headDataList = new ArrayList<>(16);
        // Operation keys are compared by exact, case-sensitive equality.
        if (opKey.equals("delete")) {
            headDataList.add(new HRExportHeadObject("isoperable", ResManager.loadKDString("是否可删除", "TalentRecommendService_17", "tdc-talp-formplugin")));
            headDataList.add(new HRExportHeadObject("cannotoperatereason", ResManager.loadKDString("不可删除的原因", "TalentRecommendService_18", "tdc-talp-formplugin")));

        }
        if (opKey.equals("submit")) {
            headDataList.add(new HRExportHeadObject("isoperable", ResManager.loadKDString("是否可提交", "TalentRecommendService_23", "tdc-talp-formplugin")));
            headDataList.add(new HRExportHeadObject("cannotoperatereason", ResManager.loadKDString("不可提交的原因", "TalentRecommendService_24", "tdc-talp-formplugin")));
        }
        // Every operation gets these common columns. Each key here matches a key put into the
        // export row map.
        headDataList.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名", "TalentRecommendService_6", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("number", ResManager.loadKDString("工号", "TalentRecommendService_7", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("org", ResManager.loadKDString("人才管理组织", "TalentRecommendService_8", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("billno", ResManager.loadKDString("单据编号", "TalentRecommendService_28", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("adminorg", ResManager.loadKDString("部门", "TalentRecommendService_9", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("position", ResManager.loadKDString("当前岗位", "TalentRecommendService_10", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("stdposition", ResManager.loadKDString("当前标准岗位", "TalentRecommendService_25", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("job", ResManager.loadKDString("当前职位", "TalentRecommendService_26", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("recommendintopool", ResManager.loadKDString("推荐入池", "TalentRecommendService_11", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("recommendsource", ResManager.loadKDString("推荐来源", "TalentRecommendService_12", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("recommendstatus", ResManager.loadKDString("推荐状态", "TalentRecommendService_13", "tdc-talp-formplugin")));
        // These two keys contain a dot because the row builder stores the recommender's name and
        // number under the same dotted keys.
        headDataList.add(new HRExportHeadObject("recommendemp.name", ResManager.loadKDString("推荐人姓名", "TalentRecommendService_14", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("recommendemp.number", ResManager.loadKDString("推荐人工号", "TalentRecommendService_15", "tdc-talp-formplugin")));
        headDataList.add(new HRExportHeadObject("recommenddate", ResManager.loadKDString("推荐日期", "TalentRecommendService_16", "tdc-talp-formplugin")));
        return headDataList;
    }
}
