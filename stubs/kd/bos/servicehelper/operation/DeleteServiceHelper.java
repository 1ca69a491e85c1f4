// Stand-in for the host platform: deletes the stored objects that the filters let through.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.EntityStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        return EntityStore.delete(entityName, filters);
    }
}
