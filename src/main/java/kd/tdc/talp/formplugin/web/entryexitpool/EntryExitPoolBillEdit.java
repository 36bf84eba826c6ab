/*
 * Drives the edit page of a talent pool entry or exit bill. When a new bill is created, it fills
 * the header and the recommendation entry rows from custom parameters passed by the opener. On
 * each bind, it shows the business status as a styled label. Employee details are looked up
 * through buildPrimaryEmpInfo, which both the creation path and showInfoPanel use. Selecting a
 * reserve talent through F7 is narrowed to in-pool records of the chosen pool. Terminate is
 * validated, then passed to TerminationBillService on close and followed by a refresh, while a
 * successful save or submit rebuilds the "{0}-{1}" title that preOpenForm also uses as the
 * caption.
 */
package kd.tdc.talp.formplugin.web.entryexitpool;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tdc.talp.business.ServiceFactory;
import kd.tdc.talp.business.servicehelper.EntryExitPoolQueryHelper;
import kd.tdc.talp.business.servicehelper.FormBasicService;
import kd.tdc.talp.business.servicehelper.RecommendQueryHelper;
import kd.tdc.talp.common.constants.entryexitpool.EntryExitPoolConstant;
import kd.tdc.talp.common.enums.entryexitpool.EntryExitPoolStatusEnum;
import kd.tdc.talp.formplugin.formservice.TerminationBillService;
import kd.tdc.tdcs.bussiness.application.TalentPoolApplicationService;
import kd.tdc.tdcs.bussiness.application.external.HrpiService;
import kd.tdc.tdcs.bussiness.queryhelper.TalentFileQueryHelper;
import kd.tdc.tdcs.enums.common.StatusStyleEnum;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;
import kd.tdc.tdcs.enums.talentpool.InPoolStatusEnum;

/**
 * 人才池成员操作单据体编辑页
 */
public class EntryExitPoolBillEdit extends HRDataBaseEdit implements BeforeF7SelectListener, EntryExitPoolConstant {

    private static final Log LOG = LogFactory.getLog(EntryExitPoolBillEdit.class);
    /**
     * Both services are fetched once, when the class loads, and every instance of this plugin
     * shares them.
     */
    private static final FormBasicService FORM_BASIC_SERVICE = ServiceFactory.getService(FormBasicService.class);
    private static final TerminationBillService TERMINATION_BILL_SERVICE = ServiceFactory.getService(TerminationBillService.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both fields send their F7 events to beforeF7Select, but only reservetalent gets a filter
        // there, so org selection passes through unchanged.
        BasedataEdit reserveTalent = this.getControl("reservetalent");
        reserveTalent.addBeforeF7SelectListener(this);
        BasedataEdit org = this.getControl("org");
        org.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject eve) {
        super.afterCreateNewData(eve);
        BillShowParameter bsp = (BillShowParameter) getView().getFormShowParameter();
        // The refresh custom parameter keeps the model from being filled twice: the first call
        // stores "true" back into the same show parameter, so a later afterCreateNewData for that
        // parameter returns at once and keeps the values already set.
        String refresh = (String) bsp.getCustomParam("refresh");
        if (!Objects.isNull(refresh) && "true".equals(refresh)) {
            // 已经赋值不做逻辑
            return;
        }
        // 刷新标记
        bsp.setCustomParam("refresh", "true");
        IDataModel model = getModel();
        Object org = bsp.getCustomParam("org");
        // orgId falls back to the current request's org when no org parameter is given, but the
        // org field is set only from an explicit parameter. orgId is still used below to find the
        // talent file by employee. Example: org "1001" gives orgId 1001 and sets the field; no org
        // gives the context org and leaves the field as it is.
        Long orgId = Objects.isNull(org) ? RequestContext.get().getOrgId() : Long.parseLong(String.valueOf(org));
        if (!Objects.isNull(org)) {
            model.setValue("org", orgId);
        }
        // 人才档案id
        Object talentFile = bsp.getCustomParam("talentfile");
        if (!Objects.isNull(talentFile)) {
            model.setValue("talentfile", talentFile);
            // A talent file id takes precedence over an employee id. Missing employee or person
            // keys in the returned file info default to 0.
            Map<String, Object> fileInfo = TalentFileQueryHelper.getFileInfo(Long.parseLong(String.valueOf(talentFile)));
            buildPrimaryEmpInfo(model, Long.parseLong(String.valueOf(fileInfo.getOrDefault("employee", 0L))), Long.parseLong(String.valueOf(fileInfo.getOrDefault("person", 0L))));
        } else {
            // 按员工id获取人才档案
            Object employeeId = bsp.getCustomParam("employee");
            if (!Objects.isNull(employeeId)) {
                // Without a talent file id, the file is looked up by employee within orgId.
                // Employee info is filled only when that lookup returns data.
                Map<String, Object> fileInfo = TalentFileQueryHelper.getFileInfoByEmpId(Long.parseLong(String.valueOf(employeeId)), orgId);
                if (!CollectionUtils.isEmpty(fileInfo)) {
                    buildPrimaryEmpInfo(model, Long.parseLong(String.valueOf(fileInfo.getOrDefault("employee", 0L))), Long.parseLong(String.valueOf(fileInfo.getOrDefault("person", 0L))));
                }
            }
        }
        // 人才库id
        Object talentPool = bsp.getCustomParam("talentpool");
        if (!Objects.isNull(talentPool)) {
            model.setValue("talentpool", Long.parseLong(String.valueOf(talentPool)));
        }
        // 储备人才id
        Object reserveTalent = bsp.getCustomParam("reservetalent");
        if (!Objects.isNull(reserveTalent)) {
            this.getModel().setValue("reservetalent", Long.parseLong(String.valueOf(reserveTalent)));
        }
        // 推荐id
        List<Long> recommendIds = (List<Long>) bsp.getCustomParam("talentrecommend");
        // The talentrecommend parameter is cast to a list of recommendation ids; an absent or
        // empty list adds no entry rows.
        if (!CollectionUtils.isEmpty(recommendIds)) {
            // 查询对象 返回数组
            DynamicObject[] recommendBills = RecommendQueryHelper.queryOriginalBeRecommendedByIds("id,recommendsource,recommendintopool,recommendemp,recommenddate,recommendreason", recommendIds);
            // One entry row is created per recommendation, filled in query order at the row indexes
            // that batchCreateNewEntryRow returned.
            int[] length = model.batchCreateNewEntryRow("entryentity", recommendBills.length);
            for (int i = 0; i < length.length; i++) {
                model.setValue("recommendid",recommendBills[i].get("id"),length[i]);
                model.setValue("recommendsource", recommendBills[i].get("recommendsource"), length[i]);
                model.setValue("recommendintopool", recommendBills[i].get("recommendintopool"), length[i]);
                model.setValue("recommendemp", recommendBills[i].get("recommendemp"), length[i]);
                model.setValue("recommenddate", recommendBills[i].get("recommenddate"), length[i]);
                model.setValue("recommendreason", recommendBills[i].get("recommendreason"), length[i]);
            }
            // Only a single recommendation also copies its reason and source into the header's
            // into-pool reason and type. With two or more, those header fields are left unset
            // here.
            if (recommendBills.length == 1) {
                model.setValue("intopoolreason", recommendBills[0].get("recommendreason"));
                model.setValue("intopooltype", recommendBills[0].get("recommendsource"));
            }
        }
        // Every entry row, including any that existed before this call, gets its business-changed,
        // dirty and push-changed state flags set. This makes the model's change tracking treat the
        // rows as modified.
        DynamicObjectCollection entryRows = this.getModel().getEntryEntity("entryentity");
        for (DynamicObject entryRow: entryRows) {
            entryRow.getDataEntityState().setBizChanged(true);
            entryRow.getDataEntityState().setDirty(true);
            entryRow.getDataEntityState().setPushChanged(true);
        }
    }

    /**
     * Fills the employee details and embeds two child forms: pool information in pool_info_flex,
     * keyed by the talentpool_id value, and person information in person_info_flex, tied to this
     * view's page id. The recommendation panel is hidden when the bill has no entry rows and is
     * otherwise left as it is.
     */
    protected void showInfoPanel(long employeeId, long personId) {
        IFormView view = getView();
        IDataModel model = getModel();
        DynamicObject dataEntity = model.getDataEntity();
        LOG.info("employeeId:{},personId:{}", employeeId, personId);
        buildPrimaryEmpInfo(model, employeeId, personId);
        DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection("entryentity");
        // 人才推荐信息
        if (HRCollUtil.isEmpty(collection)) {
            view.setVisible(false, "recommend_show_flex");
        }
        //入库出库信息
        FormShowParameter poolFsp = TalentPoolApplicationService.buildTalentPoolInfoFSP("pool_info_flex", model.getValue("talentpool_id"));
        view.showForm(poolFsp);

        FormShowParameter perInfoFsp = TalentPoolApplicationService.buildPersonInfoFSP("person_info_flex", employeeId, personId, getView().getPageId());
        view.showForm(perInfoFsp);
    }

    /**
     * 人员信息
     *
     * @param model 表单模型对象
     */
    protected void buildPrimaryEmpInfo(IDataModel model, Long employeeId, Long personId) {
        //人员
        model.setValue("employee", employeeId);
        model.setValue("person", personId);
        // Primary employment info supplies the admin org, position, standard position and job.
        // When none comes back, those four fields are cleared through FORM_BASIC_SERVICE so values
        // from an earlier employee do not remain.
        Map<String, Long> primaryInfoMap = HrpiService.queryPrimaryEmpInfoByEmpId(employeeId);
        if (!CollectionUtils.isEmpty(primaryInfoMap)) {
            model.setValue("adminorg", primaryInfoMap.get("adminorg"));
            model.setValue("position", primaryInfoMap.get("position"));
            model.setValue("stdposition", primaryInfoMap.get("stdposition"));
            model.setValue("job", primaryInfoMap.get("job"));
        } else {
            FORM_BASIC_SERVICE.clearFiledValue(model, "adminorg", "position", "stdposition", "job");
        }
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // showPanel is an empty hook in this class and is called with null on every bind.
        this.showPanel(null);
        Label status_label = this.getControl("status_label");
        // The label text and style come from the status enum matched to businessstatus. An
        // unmatched or empty status leaves the label unchanged.
        EntryExitPoolStatusEnum statusEnum = EntryExitPoolStatusEnum.getEnumByStatus((String) getModel().getValue("businessstatus"));
        if (!Objects.isNull(statusEnum)) {
            status_label.setText(statusEnum.getDesc());
            Map<String, Object> customStyles = StatusStyleEnum.buildStyleMap(statusEnum.getStyleEnum(), 1, null);
            getView().updateControlMetadata("status_label", customStyles);
        }
    }

    /***
     * 切换标签展示
     * @param changeFieldName
     */
    protected void showPanel(String changeFieldName) {
    }

    /**
     * @description 按推荐分录数据重建推荐信息
     */
    public void rebuildRecommendInfo(DynamicObjectCollection recommendInfoEntity) {
        // Collects recommendid from every entry row, in row order, and renders them. A null or
        // empty collection hides the panel instead.
        boolean isEmpty = CollectionUtils.isEmpty(recommendInfoEntity);
        if (!isEmpty) {
            List<Long> ids = recommendInfoEntity.stream().map(item -> item.getLong("recommendid")).collect(Collectors.toList());
            showRecommendPanel(ids);
        } else {
            getView().setVisible(false, "recommend_show_flex");
        }
    }

    /**
     * 渲染推荐面板
     *
     * @param recommendIds 推荐记录id
     */
    public void showRecommendPanel(List<Long> recommendIds) {
        // When recommendIds is empty, the ids fall back to the entry rows' recommendid values. If
        // the bill has no rows either, the panel is hidden and nothing is rendered.
        if (CollectionUtils.isEmpty(recommendIds)) {
            DynamicObjectCollection collection = this.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isEmpty(collection)) {
                getView().setVisible(false, "recommend_show_flex");
                return;
            }
            List<Long> ids = collection.stream().map(item -> item.getLong("recommendid")).collect(Collectors.toList());
            recommendIds.addAll(ids);
        }
        // 重新渲染人才推荐信息
        Map<String, Object> customParams = Maps.newHashMap();
        // The ids reach the embedded recommendation form under the custom parameter key id. The
        // panel is made visible only after that form is shown.
        customParams.put("id", recommendIds);
        FormShowParameter fsp = TalentPoolApplicationService.buildRecommendInfoFSP("recommend_show_flex", customParams);
        getView().showForm(fsp);
        getView().setVisible(true, "recommend_show_flex");
    }

    /**
     * F7选择前过滤
     *
     * @param event BeforeF7SelectEvent
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String fieldKey = ((Control) event.getSource()).getKey();
        // Only the reservetalent lookup is filtered: it opens the bos_listf7 list and shows only
        // records whose inpoolstatus is in-pool. When a talent pool is already chosen, it further
        // limits the records to that pool's id.
        if ("reservetalent".equals(fieldKey)) {
            ListShowParameter lsp = (ListShowParameter) event.getFormShowParameter();
            lsp.setFormId("bos_listf7");
            event.addCustomQFilter(new QFilter("inpoolstatus", "=", InPoolStatusEnum.IN_POOL.getStatus()));
            DynamicObject talentPool = (DynamicObject) getModel().getValue("talentpool");
            if (!Objects.isNull(talentPool)) {
                long poolId = talentPool.getLong("id");
                event.addCustomQFilter(new QFilter("talentpool", "=", poolId));
            }
        }
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Validation for terminate is delegated to TerminationBillService, which receives the
        // operation args and this plugin.
        if ("terminate".equals(operateKey)) {
            TERMINATION_BILL_SERVICE.callValidatorBeforeDoOperation(args, this);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        // A successful terminate reloads the bill through the refresh operation. A successful
        // save, submit or submiteffect rebuilds the title from the saved apply type and person,
        // then redraws the view. A failed operation does neither.
        if ("terminate".equals(operateKey) && operationResult.isSuccess()) {
            getView().invokeOperation("refresh");
        } else if (("save".equals(operateKey) || "submit".equals(operateKey) || "submiteffect".equals(operateKey)) && operationResult.isSuccess()) {
            updateFormTitle();
            getView().updateView();
        }
    }

    private void updateFormTitle() {
        // The title is "{0}-{1}", filled with the apply type description and the person's name;
        // for example, description D and name N give "D-N". Without a person, the title stays as
        // it is.
        DynamicObject dataEntity = getModel().getDataEntity();
        DynamicObject dy = dataEntity.getDynamicObject("person");
        if (!Objects.isNull(dy)) {
            String descByStatus = ApplyTypeEnum.getDescByStatus(dataEntity.getString("applytype"));
            getView().setFormTitle(new LocaleString(ResManager.loadKDString("{0}-{1}", "EntryExitPoolBillEdit_0", "tdc-talp-formplugin", descByStatus, dy.getString("name"))));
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

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        BillShowParameter fsp = (BillShowParameter) args.getFormShowParameter();
        Object pkId = fsp.getPkId();
        // A primary key means an existing bill is opening. Its apply type and person name are read
        // before the form loads, so the caption uses the same "{0}-{1}" format as updateFormTitle.
        // A new bill, or a key that matches no bill, keeps the default caption.
        if (!Objects.isNull(pkId)) {
            DynamicObject bill = EntryExitPoolQueryHelper.queryOriginalOneByIds("applyType,person.name", pkId);
            if (!Objects.isNull(bill)) {
                String descByStatus = ApplyTypeEnum.getDescByStatus(bill.getString("applytype"));
                fsp.setCaption(ResManager.loadKDString("{0}-{1}", "EntryExitPoolBillEdit_0", "tdc-talp-formplugin", descByStatus, bill.getString("person.name")));
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Passes the apply type, person, employee and the four position-related fields to
        // setPropertyNotDataChanged before the close goes ahead. buildPrimaryEmpInfo fills most of
        // these fields by code.
        FORM_BASIC_SERVICE.setPropertyNotDataChanged(getModel(), "applytype", "person", "employee", "adminorg", "position", "stdposition", "job");
    }
}
