/*
 * Edit-form plugin for the pool entry application bill. It keeps the content panel hidden behind
 * an empty panel until org, talent file and talent pool are all set. When one of those three
 * changes, it clears the entry fields, quick-uploaded attachments and recommendation rows before
 * redrawing. Page-cache flags record whether a talent file or pool was already filled on the first
 * pass with an org, so those fields stay locked on later redraws. Entry dates are checked against
 * the pool's creation date and the employee's start date, and the supervisor picker excludes the
 * person's own user.
 */
package kd.tdc.talp.formplugin.web.entryexitpool;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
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
 *  @description 入池申请单编辑插件
 *
 */
public class EntryPoolBillEdit extends EntryExitPoolBillEdit {

    /**
     * Service lookups run once when the class loads, and every plugin instance shares them.
     */
    private static final FormBasicService FORM_BASIC_SERVICE = ServiceFactory.getService(FormBasicService.class);
    private static final HrpiService HRPI_SERVICE = kd.tdc.tdcs.bussiness.ServiceFactory.getService(HrpiService.class);
    private static final Log LOG = LogFactory.getLog(EntryPoolBillEdit.class);

    @Override
    public void registerListener(EventObject e) {
        // Calling super first keeps the listeners the base class registers; this method only adds
        // the two basedata pickers below.
        super.registerListener(e);
        // 汇报对象添加选中F7监听，不能选择自身
        BasedataEdit supervisor = getControl("supervisor");
        supervisor.addBeforeF7SelectListener(this);
        BasedataEdit talentFile = getControl("talentfile");
        talentFile.addBeforeF7SelectListener(this);
    }

    /**
     * Recomputes panel visibility and field locks from the current org, talent file and pool.
     * changeFieldName is the field that just triggered the redraw, or empty when no field did, and
     * any non-empty value resets dependent data. For example, with org and pool set but no talent
     * file, the empty panel shows and the method returns before any info panel is built.
     */
    @Override
    public void showPanel(String changeFieldName) {
        IDataModel model = getModel();
        boolean orgIsNull = Objects.isNull(model.getValue("org"));
        DynamicObject talentFile = (DynamicObject) model.getValue("talentfile");
        boolean talentPoolIsNull = Objects.isNull(model.getValue("talentpool"));
        boolean talentFileIsNull = Objects.isNull(talentFile);
        boolean hiddenContentPanel = orgIsNull || talentFileIsNull || talentPoolIsNull;
        IFormView view = this.getView();
        view.setVisible(!hiddenContentPanel, "contentpanel");
        view.setVisible(hiddenContentPanel, "empty_panel");
        // Pool and file can only be edited once an org is chosen; the locking block below runs
        // after this line, so it can disable them again.
        view.setEnable(!orgIsNull, "talentpool", "talentfile");
        // A changed trigger field makes everything derived from the old org, file or pool stale,
        // so inputs, attachments and recommendation rows are cleared and the recommendation flex
        // is hidden.
        if (HRStringUtils.isNotEmpty(changeFieldName)) {
            clearFieldValue();
            this.getModel().deleteEntryData("entryentity");
            this.getView().updateView("entryentity");
            view.setVisible(Boolean.FALSE, "recommend_show_flex");
        }
        BillShowParameter bsp = (BillShowParameter) this.getView().getFormShowParameter();
        // Locking applies only when an org is set and the form was not opened with custom param
        // formId equal to talp_entryexitpoolbase; otherwise checkEnable is stored as "false",
        // which skips this whole block for the rest of the page's life.
        if (!orgIsNull && !"talp_entryexitpoolbase".equals(bsp.getCustomParam("formId"))) {
            String checkEnable = this.getPageCache().get("checkEnable");
            if (!"false".equals(checkEnable)) {
                String checkFileEnable = this.getPageCache().get("checkFileEnable");
                if (!"false".equals(checkFileEnable)) {
                    if (!talentFileIsNull) {
                        this.getView().setEnable(Boolean.FALSE, "org", "talentfile");
                    }

                    // Stored only on the first pass: "true" if a file was already present, which
                    // keeps org and talentfile locked on every later call, or "false" if it was
                    // empty, which skips this locking from then on. For example, a bill opened
                    // with a file stores "true", while a file the user picks later never locks the
                    // fields.
                    if (HRStringUtils.isEmpty(checkFileEnable)) {
                        this.getPageCache().put("checkFileEnable", String.valueOf(!talentFileIsNull));
                    }
                }

                String checkPoolEnable = this.getPageCache().get("checkPoolEnable");
                if (!"false".equals(checkPoolEnable)) {
                    if (!talentPoolIsNull) {
                        this.getView().setEnable(Boolean.FALSE, "org", "talentpool");
                    }

                    // Same first-pass rule as the file flag, applied to the talent pool and
                    // locking org and talentpool.
                    if (HRStringUtils.isEmpty(checkPoolEnable)) {
                        this.getPageCache().put("checkPoolEnable", String.valueOf(!talentPoolIsNull));
                    }
                }
            }
        } else {
            this.getPageCache().put("checkEnable", "false");
        }

        // Past this point org, file and pool are all non-null, so talentFile can be dereferenced
        // below.
        if (hiddenContentPanel) {
            return;
        }
        // 展示入池信息和人员信息面板
        showIntoPoolPanel();
        showInfoPanel(talentFile.getLong("employee_id"), talentFile.getLong("person_id"));
        LOG.info("person_id:{},person.id:{}", talentFile.get("person_id"), talentFile.get("person.id"));
        // 渲染推荐信息
        this.rebuildRecommendInfo(this.getModel().getEntryEntity("entryentity"));
    }

    /**
     * Resets the entry-specific input fields and removes each attachment currently shown in
     * attachmentpanel.
     */
    private void clearFieldValue() {
        FORM_BASIC_SERVICE.clearFiledValue(this.getModel(), "intopooldate", "intopoolreason", "intopooltype", "currmatchdegree", "targetcompetency", "supervisor");
        // 清空附件面板
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanel");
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
        // Once the bill is past the to-be-submitted status, the entry details are passed as custom
        // params to a separate in_pool_info_show form, and that container replaces inpoolinfoflex.
        // In to-be-submitted status only inpoolinfoflex is shown and no form is opened.
        IDataModel model =this.getModel();
        String businessStatus = (String) model.getValue("businessstatus");
        boolean beSubmitStatus = EntryExitPoolStatusEnum.isBeSubmitStatus(businessStatus);
        if (!beSubmitStatus) {
            DynamicObject dataEntity = model.getDataEntity();
            Map<String, Object> customParams = Maps.newHashMap();
            String billNo = dataEntity.getString("billno");
            customParams.put("billno", billNo);
            customParams.put("talentpool", dataEntity.get("talentpool_id"));
            customParams.put("intopooldate", dataEntity.getDate("intopooldate"));
            customParams.put("targetcompetency", dataEntity.get("targetcompetency_id"));
            customParams.put("currmatchdegree", dataEntity.get("currmatchdegree_id"));
            customParams.put("intopooltype", dataEntity.get("intopooltype_id"));
            customParams.put("intopoolreason", dataEntity.getString("intopoolreason"));
            customParams.put("talp_entrypoolbill", "true");
            DynamicObject supervisor = dataEntity.getDynamicObject("supervisor");
            if (!Objects.isNull(supervisor)) {
                customParams.put("supervisor", supervisor.getPkValue());
            }
            // 入池时间取储备人才表的inpooltime，而不是申请单的字段
            DynamicObject reserveTalent = TalentPoolQueryHelper.queryReserveTalentByIntoBillNo(billNo);
            if (!Objects.isNull(reserveTalent)) {
                customParams.put("inpooltime", reserveTalent.get("inpooltime"));
            }
            FormShowParameter fsp = TalentPoolApplicationService.buildInPoolInfoFSP("in_pool_info_show", customParams);
            this.getView().showForm(fsp);
        }
        this.getView().setVisible(!beSubmitStatus, "in_pool_info_show");
        this.getView().setVisible(beSubmitStatus, "inpoolinfoflex");
    }

    /**
     * Changes to org, talent file or pool redraw the panels with the field name, so dependent data
     * is cleared; a change to the entry date is validated and reset to null if it fails.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        switch (name) {
            case "talentfile":
            case "talentpool":
            case "org":
                showPanel(name);
                break;
            default:
                break;
        }

        // Two checks run in order, and the first failure returns. The date may not be before the
        // pool's creation date truncated to the day, and it may not be before the employee's start
        // date. For example, a pool created at 14:00 on day D truncates to midnight of D, so an
        // entry date of D passes and D minus one day is cleared.
        if ("intopooldate".equals(name)) {
            // 获取当前选定入池日期
            Date intoPoolDate = (Date) args.getChangeSet()[0].getNewValue();
            // A null value, such as the reset done on failure, skips both checks.
            if (!Objects.isNull(intoPoolDate)) {
                // 获取当前选择的储备人才池id和人员信息id，校验 入池日期不能小于当前储备人才池建池日期
                long talentPoolId = this.getModel().getDataEntity().getLong("talentpool_id");
                long empId = this.getModel().getDataEntity().getLong("employee_id");
                DynamicObject talentPool = TalentPoolQueryHelper.queryTalentPoolById("createpooldate", talentPoolId);
                Date createPoolDate = talentPool.getDate("createpooldate");
                if (!Objects.isNull(createPoolDate) && intoPoolDate.compareTo(HRDateTimeUtils.truncateDate(createPoolDate)) < 0) {
                    this.getView().showErrorNotification(ResManager.loadKDString("人员入池日期不可早于所选储备池的建池日期 “{0}”", "EntryPoolBillEdit_0", "tdc-talp-formplugin", HRDateTimeUtils.format(createPoolDate, "yyyy-MM-dd")));
                    this.getModel().setValue("intopooldate", null);
                    return;
                }

                // 获取当前人员信息的入职日期，校验 入池日期不能早于入职日期
                Map<String, Object> empInfo = HRPI_SERVICE.getEmployee(empId);
                // When no employee data comes back, the start-date check is skipped.
                if (!CollectionUtils.isEmpty(empInfo)) {
                    Date startDate = (Date)empInfo.get("startdate");
                    if (!Objects.isNull(startDate) && intoPoolDate.compareTo(startDate) < 0) {
                        this.getView().showErrorNotification(ResManager.loadKDString("人员入池日期不可早于其入职日期 “{0}”", "EntryPoolBillEdit_1", "tdc-talp-formplugin", HRDateTimeUtils.format(startDate, "yyyy-MM-dd")));
                        this.getModel().setValue("intopooldate", null);
                    }
                }
            }
        }
    }

    /**
     * For the supervisor picker, looks up the user id of the bill's person and filters it out, so
     * the person cannot be chosen as their own supervisor. The request maps "person" to a
     * one-element id list. The reply must have success true and data keyed by the person id, with
     * a "user" entry. With no person on the bill, or any piece of the reply missing, the picker is
     * left unfiltered.
     */
    @Override
    public void beforeF7Select(final BeforeF7SelectEvent event) {
        super.beforeF7Select(event);
        final String filedName = event.getProperty().getName();
        if (HRStringUtils.equals(filedName, "supervisor")) {
            final DynamicObject person = (DynamicObject) this.getModel().getValue("person");
            if (person == null) {
                return;
            }
            long person_id = person.getLong("id");
            Map<String, List<Long>> idMaps = new HashMap<>(1);
            List<Long> pids = new ArrayList<>();
            pids.add(person_id);
            idMaps.put("person", pids);
            Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});
            if (CollectionUtils.isEmpty(result) || !(boolean) result.get("success")) {
                return;
            }
            final Map<Long, Map<String, Long>> map = (Map<Long, Map<String, Long>>) result.get("data");
            if (CollectionUtils.isEmpty(map) || ObjectUtils.isEmpty(map.get(person_id))) {
                return;
            }
            final Map<String, Long> infoMap = map.get(person_id);
            if (CollectionUtils.isEmpty(infoMap)) {
                return;
            }
            final Long user = infoMap.get("user");
            final QFilter qFilter = new QFilter("id", "!=", user);
            event.addCustomQFilter(qFilter);
        }
    }

    /**
     * Runs the base close handling first, then clears the changed mark on reservetalent.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // 窗口关闭时，将储备人才字段标记为未修改
        FORM_BASIC_SERVICE.setPropertyNotDataChanged(this.getModel(), "reservetalent");
    }

}
