// Stand-in for the host platform: runs an operation on objects; it knows the operation "save" only.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.EntityStore;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityName, DynamicObject[] objects, OperateOption option) {
        if (!"save".equals(operationKey)) {
            return new OperationResult(false, "Unknown operation: " + operationKey);
        }
        // Save always succeeds here, while the platform's save can fail validation.
        EntityStore.save(entityName, objects);
        return new OperationResult(true, null);
    }
}
