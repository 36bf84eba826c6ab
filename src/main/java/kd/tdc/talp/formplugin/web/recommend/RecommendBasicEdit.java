/*
 * An edit form for a talent recommendation that fills a new record from custom parameters passed
 * in by the opener. These parameters are organization, talent file or employee, target talent pool
 * and recommendation source. The recommender defaults to the current user. buildPrimaryEmpInfo
 * sets employee and person, then fills admin org, position, standard position and job from the
 * primary assignment. It is called both at creation and whenever talentfile changes. Before
 * closing, those derived fields are marked as unchanged.
 */
package kd.tdc.talp.formplugin.web.recommend;

import java.util.EventObject;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tdc.talp.business.ServiceFactory;
import kd.tdc.talp.business.servicehelper.FormBasicService;
import kd.tdc.talp.common.constants.recommend.RecommendConstants;
import kd.tdc.tdcs.bussiness.application.external.HrpiService;
import kd.tdc.tdcs.bussiness.queryhelper.TalentFileQueryHelper;

public class RecommendBasicEdit extends HRDataBaseEdit implements RecommendConstants {

    private static final FormBasicService FORM_BASIC_SERVICE = ServiceFactory.getService(FormBasicService.class);

    @Override
    public void afterCreateNewData(EventObject e) {

        super.afterCreateNewData(e);
        // The refresh custom parameter works as a one-time flag. The first call sets it to "true",
        // so a later afterCreateNewData on the same show parameter skips initialization and keeps
        // any edits.
        BillShowParameter bsp = (BillShowParameter) getView().getFormShowParameter();
        String refresh = (String) bsp.getCustomParam("refresh");
        if(Objects.isNull(refresh)||!"true".equals(refresh)) {
            bsp.setCustomParam("refresh", "true");
            IDataModel model = getModel();
            // 设置管理组织
            Object org = bsp.getCustomParam("org");
            // When no org parameter is given, the current request org is used only for the
            // employee lookup below and is not written to the model.
            Long orgId = Objects.isNull(org) ? RequestContext.get().getOrgId() : Long.parseLong(String.valueOf(org));
            if (!Objects.isNull(org)) {
                model.setValue("org", orgId);
            }
            // 通过人才档案设置初始化基本信息+档案id
            Object talentFile = bsp.getCustomParam("talentfile");
            if (!Objects.isNull(talentFile)) {
                model.setValue("talentfile", talentFile);
                // 根据档案获取人员、员工、任职经历信息设值
                Map<String, Object> fileInfo = TalentFileQueryHelper.getFileInfo(Long.parseLong(String.valueOf(talentFile)));
                buildPrimaryEmpInfo(model, Long.parseLong(String.valueOf(fileInfo.getOrDefault("employee", 0L))),
                        Long.parseLong(String.valueOf(fileInfo.getOrDefault("person", 0L))));
            } else {
                // 通过员工ID获取任职经历信息设值
                Object employeeId = bsp.getCustomParam("employee");
                if (!Objects.isNull(employeeId)) {
                    // The employee lookup is scoped to orgId. An empty result leaves employee,
                    // person and the assignment fields unset.
                    Map<String, Object> fileInfo = TalentFileQueryHelper.getFileInfoByEmpId(Long.parseLong(String.valueOf(employeeId)), orgId);
                    if (!CollectionUtils.isEmpty(fileInfo)) {
                        buildPrimaryEmpInfo(model, Long.parseLong(String.valueOf(fileInfo.getOrDefault("employee", 0L))),
                                Long.parseLong(String.valueOf(fileInfo.getOrDefault("person", 0L))));
                    }
                }
            }
            // 加入人才库
            Object talentPool = bsp.getCustomParam("talentpool");
            if (!Objects.isNull(talentPool)) {
                // The value is turned into text and then parsed, so both numeric values and
                // numeric strings are accepted.
                model.setValue("recommendintopool", Long.parseLong(String.valueOf(talentPool)));
            }
            // 推荐来源
            Object recommendSource = bsp.getCustomParam("recommendsource");
            if (!Objects.isNull(recommendSource)) {
                model.setValue("recommendsource", Long.parseLong(String.valueOf(recommendSource)));
            }
            // 推荐人默认为当前登录人
            setDefaultReferrer();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {

        String fieldKey = args.getProperty().getName();
        //根据所选人才档案设置-人员ID、员工ID、行政组织和任职经历的其他信息
        if (HRStringUtils.equals(fieldKey, "talentfile")) {
            // Only the first entry of the change set is read.
            Object newValue = args.getChangeSet()[0].getNewValue();
            IDataModel model = getModel();
            if (!Objects.isNull(newValue)) {
                DynamicObject dataEntity = model.getDataEntity();
                // Employee and person ids are read through the talentfile reference already loaded
                // on the entity, so no separate query is made here.
                buildPrimaryEmpInfo(model, dataEntity.getLong("talentfile.employee_id"), dataEntity.getLong("talentfile.person_id"));
            } else {
                // 清空加载信息
                FORM_BASIC_SERVICE.clearFiledValue(model, "person", "employee", "adminorg", "position", "stdposition", "job");
            }
        }
    }

    /**
     * 主任职经历信息
     * @param model          dataModel
     * @param employeeId     员工id
     * @param personId       人员id
     */
    protected void buildPrimaryEmpInfo(IDataModel model, Long employeeId, Long personId) {

        // Employee and person are written before the query. When no primary assignment is found,
        // the four assignment fields are cleared instead of keeping values from an earlier file.
        model.setValue("employee", employeeId);
        model.setValue("person", personId);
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

    /**
     * 设置默认推荐人为当前登陆人
     */
    private void setDefaultReferrer() {

        Object value = getModel().getValue("recommendemp");
        // A recommender already present in the model is kept.
        if (Objects.isNull(value)) {
            getModel().setValue("recommendemp", RequestContext.get().getCurrUserId());
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {

        super.beforeClosed(beforeClosedEvent);
        // 关闭时将关联字段设为数据未改变
        FORM_BASIC_SERVICE.setPropertyNotDataChanged(getModel(), "person", "employee", "adminorg", "position", "stdposition", "job");
    }

}
