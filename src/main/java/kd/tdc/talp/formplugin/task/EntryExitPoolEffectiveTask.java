/*
 * Scheduled task whose execute step ignores the request context and parameters and only calls
 * effectiveEntryExitPool on the shared entry/exit pool application service.
 */
package kd.tdc.talp.formplugin.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.tdc.talp.business.ServiceFactory;
import kd.tdc.talp.business.application.service.EntryExitPoolApplicationService;

/**
 * @desc: 定时任务 生效人才池调入调出单
 */
public class EntryExitPoolEffectiveTask extends AbstractTask {

    /**
     * Resolved once when the class loads, then shared by every instance and run of this task.
     */
    private static final EntryExitPoolApplicationService POOL_SERVICE = ServiceFactory.getService(EntryExitPoolApplicationService.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        POOL_SERVICE.effectiveEntryExitPool();
    }
}
