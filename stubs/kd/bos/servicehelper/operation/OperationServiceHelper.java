// Stand-in for the host form platform (kd.bos): runs an operation on rows or pks: loads, validates the status rule of the metadata, then applies the kind (isopcancel=1 stops after validation).
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Metadata;
import kd.bos.host.Store;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operateKey, String entity, Object[] pksOrRows, OperateOption option) {
        OperationResult result = new OperationResult();
        String[] definition = Metadata.operation(entity, operateKey);
        if (definition == null) {
            result.addError(null, ResManager.loadKDString("操作{0}不存在。", "OperationServiceHelper_0", "bos-host", operateKey));
            return result;
        }
        String kind = definition[0];
        boolean checksStatus = ("delete".equals(kind) || "convert".equals(kind)) && definition.length > 3;
        List<DynamicObject> passed = new ArrayList<>();
        for (Object item : pksOrRows) {
            DynamicObject row = item instanceof DynamicObject ? (DynamicObject) item : Store.load(entity, item);
            Object pk = item instanceof DynamicObject ? row.getPkValue() : item;
            if (row == null) {
                result.addError(pk, ResManager.loadKDString("数据不存在或已被删除。", "OperationServiceHelper_1", "bos-host"));
            } else if (checksStatus && !Arrays.asList(definition[3].split("\\|")).contains(row.getString(definition[2]))) {
                result.addError(pk, ResManager.loadKDString("当前状态不允许{0}。", "OperationServiceHelper_2", "bos-host", definition[1]));
            } else {
                passed.add(row);
            }
        }
        boolean dryRun = option != null && "1".equals(option.getVariableValue("isopcancel", null));
        for (DynamicObject row : passed) {
            if (!dryRun) {
                if ("delete".equals(kind)) {
                    Store.delete(entity, row.getPkValue());
                } else if ("save".equals(kind)) {
                    Store.save(row);
                } else if ("convert".equals(kind)) {
                    if (definition.length > 4 && !definition[4].isEmpty()) {
                        row.set(definition[2], definition[4]);
                    }
                    Store.save(row);
                }
            }
            result.getSuccessPkIds().add(row.getPkValue());
        }
        result.setSuccess(result.getAllErrorOrValidateInfo().isEmpty());
        return result;
    }
}
