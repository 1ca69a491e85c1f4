/*
 * Treats a null list the same as an empty one.
 */
package kd.occ.ocdpm.common.util;

import java.util.List;

/**
 * 通用工具类
 */
public class CommonUtil {

    public static boolean listIsEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
