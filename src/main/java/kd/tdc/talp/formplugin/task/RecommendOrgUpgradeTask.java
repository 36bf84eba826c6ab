/*
 * One-off data upgrade run as a scheduled task. Recommendation records returned by
 * queryReceivingOrgIsZero get receivingorg copied from recommendintopool.createorg.id and are
 * saved inside one transaction. The task disables its own job and schedule only when that block
 * completes without an exception. A failed run is rolled back and stays enabled for the next
 * trigger.
 */
package kd.tdc.talp.formplugin.task;

import java.util.Arrays;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.tdc.talp.business.ServiceFactory;
import kd.tdc.talp.business.application.service.RecommendApplicationService;
import kd.tdc.talp.business.servicehelper.RecommendQueryHelper;

/**
 * @Desc: 人才推荐单受理业务组织为空的数据升级
 * 数据升级(仅升级一次，升级成功后停用任务)
 */
public class RecommendOrgUpgradeTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(RecommendOrgUpgradeTask.class);
    private final RecommendApplicationService recommendApplicationService = ServiceFactory.getService(RecommendApplicationService.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOG.info("Start-RecommendOrgUpgradeTask-taskId:{}", this.taskId);
        // Stays true unless the query, the field copy or the save throws; it decides whether the
        // task disables itself.
        boolean flag = true;
        // The transaction is opened before the query, so the save is committed or rolled back as a
        // unit when it is closed in finally.
        TXHandle required = TX.required();
        try {
            DynamicObject[] dys = RecommendQueryHelper.queryReceivingOrgIsZero();
            if (HRArrayUtils.isNotEmpty(dys)) {
                Arrays.stream(dys).forEach(dy -> dy.set("receivingorg", dy.getLong("recommendintopool.createorg.id")));
                this.recommendApplicationService.save(dys);
            }
        } catch (Exception exception) {
            flag = false;
            required.markRollback();
            LOG.error("RecommendOrgUpgradeTask-Is-Fail-The-Exception", exception);
        } finally {
            required.close();
        }
        if (flag) {
            this.disableTask();
            LOG.info("RecommendOrgUpgradeTask-Is-Success");
        }
    }

    /**
     * Looks up this task by taskId and disables both its job and its schedule, so the upgrade is
     * not triggered again.
     */
    private void disableTask() {
        ScheduleManager service = (ScheduleManager) kd.bos.service.ServiceFactory.getService(ScheduleManager.class);
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(this.taskId);
        service.disableJob(taskInfo.getJobId());
        service.disableSchedule(taskInfo.getScheduleId());
    }
}
