/*
 * Turns a dynamic object's primary key into a long.
 */
package kd.occ.ocbase.common.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 动态对象工具类
 */
public class DynamicObjectUtils {

    /**
     * 取对象的主键，对象或主键为空时为0
     */
    public static long getPkValue(DynamicObject dynamicObject) {
        Object pkValue = dynamicObject == null ? null : dynamicObject.getPkValue();
        if (pkValue == null) {
            return 0L;
        }
        // A Number key is truncated by longValue; any other key is parsed from its text, so a
        // non-numeric one throws NumberFormatException.
        return pkValue instanceof Number ? ((Number) pkValue).longValue() : Long.parseLong(pkValue.toString());
    }
}
