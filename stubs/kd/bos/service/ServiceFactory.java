// Stand-in for the host form platform (kd.bos): platform services by interface; the scheduler's manager disables sch_job and sch_schedule rows.
package kd.bos.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;

public class ServiceFactory {

    public static Object getService(Class<?> type) {
        if (type == ScheduleManager.class) {
            return new ScheduleManager() {
                @Override
                public void disableJob(String jobId) {
                    disable("sch_job", jobId);
                }

                @Override
                public void disableSchedule(String scheduleId) {
                    disable("sch_schedule", scheduleId);
                }
            };
        }
        throw new IllegalArgumentException("no service " + type.getName());
    }

    private static void disable(String entity, String number) {
        for (DynamicObject row : Store.query(entity, new QFilter("number", "=", number))) {
            row.set("enable", Boolean.FALSE);
            Store.save(row);
        }
    }
}
