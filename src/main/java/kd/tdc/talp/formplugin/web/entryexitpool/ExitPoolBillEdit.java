/*
 * Edit-form plugin for the pool exit application bill. The content panel appears only when org,
 * talent pool and reserve talent are all set, and picking a new pool clears the reserve talent and
 * keeps the panel hidden. When the panel is shown, the entry details are read from the selected
 * reserve talent record, written back into the bill's entry fields and displayed in an embedded
 * in-pool form. Once the bill is past the to-be-submitted status, the exit details go into an
 * out-pool form, and the exit date takes the reserve talent's entry date as its minimum. On close,
 * the written-back fields are marked unchanged.
 */
package kd.tdc.talp.formplugin.web.entryexitpool;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.DateEdit;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.talp.business.ServiceFactory;
import kd.tdc.talp.business.servicehelper.FormBasicService;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.tdcs.bussiness.application.TalentPoolApplicationService;
import kd.tdc.tdcs.bussiness.application.external.HrpiService;
import kd.tdc.tdcs.bussiness.queryhelper.TalentPoolQueryHelper;

/**
 *
 *  @description 出池申请单编辑插件
 *
 */
public class ExitPoolBillEdit extends EntryExitPoolBillEdit {
    private static final FormBasicService FORM_BASIC_SERVICE = ServiceFactory.getService(FormBasicService.class);
    private static final HrpiService HRPI_SERVICE = kd.tdc.tdcs.bussiness.ServiceFactory.getService(HrpiService.class);

    /**
     * changeFieldName is the field that triggered the redraw, or empty, and any non-empty value
     * clears the exit inputs and attachments. Editing cascades: the pool needs an org, and the
     * reserve talent needs a pool.
     */
    @Override
    public void showPanel(String changeFieldName) {
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        boolean orgIsNull = Objects.isNull(model.getValue("org"));
        DynamicObject reserveTalent = (DynamicObject)model.getValue("reservetalent");
        boolean reserveTalentIsNull = Objects.isNull(reserveTalent);
        boolean talentPoolIsNull = Objects.isNull(model.getValue("talentpool"));
        boolean hiddenContentPanel = orgIsNull || reserveTalentIsNull || talentPoolIsNull;
        IFormView view = this.getView();
        view.setVisible(!hiddenContentPanel, "contentpanel");
        view.setVisible(hiddenContentPanel, "empty_panel");
        view.setEnable(!orgIsNull, "talentpool");
        view.setEnable(!talentPoolIsNull, "reservetalent");
        // A reserve talent belongs to a pool, so choosing a new pool drops the current one. The
        // local flags are forced because they were computed before the reset, which keeps the
        // panel hidden for this call.
        if ("talentpool".equals(changeFieldName)) {
            model.setValue("reservetalent", null);
            reserveTalentIsNull = true;
            hiddenContentPanel = true;
        }

        if (HRStringUtils.isNotEmpty(changeFieldName)) {
            this.clearFieldValue();
        }

        // reserveTalent is non-null inside this block.
        if (!hiddenContentPanel) {
            showIntoPoolPanel();
            showOutOfPoolPanel();
            // Copies the reserve talent's talent file id onto the bill's talentfile field.
            model.setValue("talentfile", dataEntity.getLong("reservetalent.talentfile_id"));
            // 设置出池日期的最小值，为当前所选储备人才的入池日期
            DateEdit outOfPoolDateEdit = this.getControl("outofpooldate");
            // The minimum comes from the reserve talent's intopooldate; when that date is null, no
            // minimum is set here.
            Date createPoolDate = this.getModel().getDataEntity().getDynamicObject("reservetalent").getDate("intopooldate");
            if (!Objects.isNull(createPoolDate)) {
                outOfPoolDateEdit.setMinDate(createPoolDate);
            }

            // 展示人员信息面板
            showInfoPanel(reserveTalent.getLong("employee_id"), reserveTalent.getLong("person_id"));
            //渲染推荐信息
            this.rebuildRecommendInfo(reserveTalent.getDynamicObjectCollection("entryentity"));

            BillShowParameter bsp = (BillShowParameter)this.getView().getFormShowParameter();
            // 根据入参，禁用组织、储备池和储备人才控件
            Map<String, Object> params = bsp.getCustomParams();
            // Both the talentpool and reservetalent custom params must be present; either one
            // alone leaves the three fields editable.
            if (!Objects.isNull(params.get("talentpool")) && !Objects.isNull(params.get("reservetalent"))) {
                this.getView().setEnable(Boolean.FALSE, "org", "talentpool", "reservetalent");
            }
        }
    }

    /**
     * Resets the exit input fields and removes each attachment shown in outpoolattachmentpanel.
     */
    private void clearFieldValue() {
        FORM_BASIC_SERVICE.clearFiledValue(this.getModel(), "outofpooldate", "outofpooltype", "outofpoolreason");
        AttachmentPanel attachmentPanel = this.getView().getControl("outpoolattachmentpanel");
        List<Map<String, Object>> attachments = attachmentPanel.getAttachmentData();
        // 清除快速上传的文件
        for (Map<String, Object> attachment : attachments) {
            attachmentPanel.remove(attachment);
        }
    }

    /**
     * 更新入池信息
     */
    private void showIntoPoolPanel() {
        // Unlike on the entry bill, the in-pool form is opened in every status. Its values come
        // from the reserve talent record found by reservetalent_id, with billno taken from that
        // record's intobillno. If no record is found, the form opens with empty params and the
        // bill fields are left untouched.
        IDataModel model =this.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        Map<String, Object> customParams = Maps.newHashMap();
        // 入池的字段来自于储备人才表
        Long reserveTalentId = dataEntity.getLong("reservetalent_id");
        DynamicObject bill = TalentPoolQueryHelper.queryOneReserveTalentById("id,inpooltime,intopooltype,intobillno,"
                        + "group,talentpool,intopooldate,intopoolreason,targetcompetency,currmatchdegree,supervisor",
                reserveTalentId);
        if (!Objects.isNull(bill)) {
            customParams.put("billno", bill.getString("intobillno"));
            customParams.put("inpooltime", bill.get("inpooltime"));
            customParams.put("talentpool", bill.get("talentpool"));
            customParams.put("intopooltype", bill.get("intopooltype"));
            customParams.put("intopooldate", bill.getDate("intopooldate"));
            customParams.put("intopoolreason", bill.getString("intopoolreason"));
            customParams.put("targetcompetency", bill.get("targetcompetency"));
            customParams.put("currmatchdegree", bill.get("currmatchdegree"));
            customParams.put("supervisor", bill.get("supervisor"));
            // 将入池信息回写到单据字段
            model.setValue("intopooltype", bill.get("intopooltype"));
            model.setValue("intopooldate", bill.get("intopooldate"));
            model.setValue("intopoolreason", bill.get("intopoolreason"));
            model.setValue("targetcompetency", bill.get("targetcompetency"));
            model.setValue("currmatchdegree", bill.get("currmatchdegree"));
            model.setValue("supervisor", bill.get("supervisor"));
        }
        FormShowParameter fsp = TalentPoolApplicationService.buildInPoolInfoFSP("in_pool_info_show", customParams);
        this.getView().showForm(fsp);
    }

    private void showOutOfPoolPanel() {
        // Visibility is set before the status check, so in to-be-submitted status only
        // outpoolinfoflex shows and no out-pool form is opened.
        IDataModel model =this.getModel();
        String businessStatus = (String)model.getValue("businessstatus");
        boolean beSubmitStatus = EntryExitPoolStatusEnum.isBeSubmitStatus(businessStatus);
        this.getView().setVisible(!beSubmitStatus, "out_pool_info_show");
        this.getView().setVisible(beSubmitStatus, "outpoolinfoflex");
        if (!beSubmitStatus) {
            Map<String, Object> customParams = Maps.newHashMap();
            DynamicObject dataEntity = model.getDataEntity();
            customParams.put("billno", dataEntity.getString("billno"));
            customParams.put("outofpooltype", dataEntity.get("outofpooltype_id"));
            customParams.put("outofpoolreason", dataEntity.getString("outofpoolreason"));
            customParams.put("outofpooldate", dataEntity.getDate("outofpooldate"));
            customParams.put("talp_exitpoolbill", "true");
            FormShowParameter fsp = TalentPoolApplicationService.buildOutPoolInfoFSP("out_pool_info_show", customParams);
            this.getView().showForm(fsp);
        }
    }


    /**
     * Changes to org, pool or reserve talent redraw the panels with the field name. An exit date
     * earlier than the employee's start date is reported and reset to null, while a null date or
     * missing employee data skips the check. For example, with a start date of day D, an exit date
     * of D passes and D minus one day is cleared.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        switch (name) {
            case "reservetalent":
            case "talentpool":
            case "org":
                showPanel(name);
                break;
            default:
                break;
        }

        if ("outofpooldate".equals(name)) {
            // 获取当前选定出池日期
            Date outOfPoolDate = (Date) args.getChangeSet()[0].getNewValue();
            if (!Objects.isNull(outOfPoolDate)) {
                // 获取当前选择的人员信息id
                long empId = this.getModel().getDataEntity().getLong("employee_id");
                // 获取当前人员信息的入职日期，校验 出池日期不能早于入职日期
                Map<String, Object> empInfo = HRPI_SERVICE.getEmployee(empId);
                if (!CollectionUtils.isEmpty(empInfo)) {
                    Date startDate = (Date)empInfo.get("startdate");
                    if (!Objects.isNull(startDate) && outOfPoolDate.compareTo(startDate) < 0) {
                        this.getView().showErrorNotification(ResManager.loadKDString("人员出池日期不可早于其入职日期 “{0}”", "ExitPoolBillEdit_0", "tdc-talp-formplugin", HRDateTimeUtils.format(startDate, "yyyy-MM-dd")));
                        this.getModel().setValue("outofpooldate", null);
                    }
                }
            }
        }
    }

    /**
     * Runs after the base close handling and clears the changed mark on talentfile and the six
     * entry fields that showPanel and showIntoPoolPanel write into the bill.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // 窗口关闭时，将回写的字段标记为未修改
        FORM_BASIC_SERVICE.setPropertyNotDataChanged(this.getModel(), "talentfile",
                "intopooldate", "intopooltype","intopoolreason",
                "targetcompetency", "currmatchdegree", "supervisor");
    }

}
