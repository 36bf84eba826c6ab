// Stand-in for the host form platform (kd.bos): reads scheduled task info from the sch_task rows of the store.
package kd.bos.servicehelper.schedule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.TaskInfo;

public class ScheduleServiceHelper {

    public static TaskInfo queryTask(String taskId) {
        DynamicObject[] rows = Store.query("sch_task", new QFilter("number", "=", taskId));
        return rows.length == 0 ? null : new TaskInfo(rows[0].getString("job"), rows[0].getString("schedule"));
    }
}
