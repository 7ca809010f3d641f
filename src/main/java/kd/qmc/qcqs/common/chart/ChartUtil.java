/*
 * Decides whether a chart-related field value really changed, treating null, empty text, an empty
 * collection and "-1" alike as no value.
 */
package kd.qmc.qcqs.common.chart;

import java.util.Collection;

/**
 * 图表工具
 */
public class ChartUtil {

    /**
     * 值是否真正变更：新旧值不同即为变更，null、空值与 "-1"（无图表）都视为无值
     */
    public static boolean valueCheck(Object newValue, Object oldValue) {
        boolean newEmpty = isEmpty(newValue);
        boolean oldEmpty = isEmpty(oldValue);
        // newValue is non-null whenever newEmpty is false, so equals cannot throw; "-1" to null
        // gives false, "1" to "2" gives true.
        return newEmpty != oldEmpty || !newEmpty && !newValue.equals(oldValue);
    }

    private static boolean isEmpty(Object value) {
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        return value == null || "".equals(value.toString()) || "-1".equals(value.toString());
    }
}
