package kd.occ.ocdpm.business;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Builds and saves the tests' data on the stand-in host.
 */
public final class TestData {

    /** A new object of the entity, with properties given as name, value pairs. */
    public static DynamicObject object(String entity, Object... properties) {
        // Properties come as name, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException.
        return fill(BusinessDataServiceHelper.newDynamicObject(entity), properties);
    }

    /** A new row added to the owner's entry. */
    public static DynamicObject row(DynamicObject owner, String entry, Object... properties) {
        DynamicObjectCollection rows = owner.getDynamicObjectCollection(entry);
        // The row is built from the entry's own type, so it accepts that entry's properties.
        DynamicObject row = fill(new DynamicObject(rows.getDynamicObjectType()), properties);
        rows.add(row);
        return row;
    }

    /** Saves the object through the platform's save operation, and returns it with its ids. */
    public static DynamicObject save(DynamicObject object) {
        // Returns the instance that was passed in, so callers keep using the object they built.
        OperationServiceHelper.executeOperate("save", object.getDataEntityType().getName(), new DynamicObject[]{object}, OperateOption.create());
        return object;
    }

    private static DynamicObject fill(DynamicObject object, Object[] properties) {
        for (int i = 0; i < properties.length; i += 2) {
            object.set((String) properties[i], properties[i + 1]);
        }
        return object;
    }
}
