// Stand-in for the host platform: writes objects back to the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.EntityStore;

public class SaveServiceHelper {

    public static void update(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            EntityStore.save(object.getDataEntityType().getName(), new DynamicObject[]{object});
        }
    }
}
