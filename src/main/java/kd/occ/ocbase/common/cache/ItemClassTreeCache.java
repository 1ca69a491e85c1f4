/*
 * Loads every ocdbd_itemclass row, reading only id and parent with no filter, into a map from
 * class ID to a node holding the parent ID; each getCache call queries again and builds a new map.
 */
package kd.occ.ocbase.common.cache;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.model.FCNode;

/**
 * 商品分类树：每个分类ID（Long）对应其节点
 */
public class ItemClassTreeCache {
    private final Map<Object, FCNode> childMap = new HashMap<>();

    /**
     * 由平台的商品分类数据 ocdbd_itemclass 构造分类树
     */
    public static ItemClassTreeCache getCache() {
        ItemClassTreeCache cache = new ItemClassTreeCache();
        for (DynamicObject itemClass : QueryServiceHelper.query("ocdbd_itemclass", "id,parent", null)) {
            // Keys are Long, so lookups must pass a Long; a repeated id keeps the last row.
            cache.childMap.put(itemClass.getLong("id"), new FCNode(itemClass.getLong("parent")));
        }
        return cache;
    }

    public Map<Object, FCNode> getChildMap() {
        return childMap;
    }
}
