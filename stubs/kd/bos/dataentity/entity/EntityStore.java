// Stand-in for the host platform: the one in-memory store of entity objects, by entity name.
// Loads hand out copies, so only save and delete change what is stored.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.orm.query.QFilter;

public final class EntityStore {
    private static final Map<String, List<DynamicObject>> ENTITIES = new HashMap<>();
    /** Ids given to objects and entry rows saved without one; kept apart from small hand-picked ids. */
    private static final AtomicLong NEXT_ID = new AtomicLong(1_000_000L);

    private EntityStore() {
    }

    /** Stores copies of the objects, replacing those of the same pk; gives an id to every object and entry row that has none. */
    public static synchronized void save(String entity, DynamicObject[] objects) {
        List<DynamicObject> stored = ENTITIES.computeIfAbsent(entity, e -> new ArrayList<>());
        for (DynamicObject object : objects) {
            giveIds(object);
            QFilter samePk = new QFilter("id", "=", object.getPkValue());
            stored.removeIf(samePk::test);
            stored.add(object.copy());
        }
    }

    /** Copies of the stored objects for which every filter holds; all of them for no filter. */
    public static synchronized List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject object : ENTITIES.getOrDefault(entity, new ArrayList<>())) {
            if (QFilter.testAll(filters, object)) {
                found.add(object.copy());
            }
        }
        return found;
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        List<DynamicObject> stored = ENTITIES.getOrDefault(entity, new ArrayList<>());
        int size = stored.size();
        stored.removeIf(object -> QFilter.testAll(filters, object));
        return size - stored.size();
    }

    private static void giveIds(DynamicObject object) {
        Object pk = object.getPkValue();
        if (pk == null || pk instanceof Number && ((Number) pk).longValue() == 0L) {
            object.set("id", NEXT_ID.getAndIncrement());
        }
        for (Object value : object.values.values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(EntityStore::giveIds);
            }
        }
    }
}
