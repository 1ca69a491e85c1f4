// Stand-in for the host platform: queries plain rows from the in-memory store.
// One property per selected field, named as the field is written; a field that names an entry
// gives one row per entry row that the filters let through.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.entity.EntityStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectType rowType = new DynamicObjectType(entityName);
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        String[] fields = selectFields.split("\\s*,\\s*");
        for (DynamicObject object : EntityStore.find(entityName, null)) {
            String entry = null;
            for (String field : fields) {
                String head = field.split("\\.")[0];
                if (object.get(head) instanceof DynamicObjectCollection) {
                    entry = head;
                }
            }
            List<DynamicObject> entryRows = entry == null ? Collections.singletonList(null) : new ArrayList<>(object.getDynamicObjectCollection(entry));
            for (DynamicObject entryRow : entryRows) {
                if (entry != null) {
                    // the object is a copy: it is narrowed to this one entry row, for the filters and the fields
                    DynamicObjectCollection onlyRow = new DynamicObjectCollection();
                    onlyRow.add(entryRow);
                    object.set(entry, onlyRow);
                }
                if (!QFilter.testAll(filters, object)) {
                    continue;
                }
                DynamicObject row = new DynamicObject(rowType);
                for (String field : fields) {
                    List<Object> values = QFilter.values(object, field);
                    row.set(field, values.isEmpty() ? null : values.get(0));
                }
                result.add(row);
            }
        }
        return result;
    }
}
