/*
 * Null-safe fallbacks and formatting for the inspection reports: defaults for null strings, ids
 * and targets, thousands grouping of quantity text, and numeric ordering of dimension codes.
 */
package kd.qmc.qcqs.common.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * 质检报表公用取值工具
 */
public class InsRptCommonQueryUtil {

    /**
     * 空字符串处理：null 取 ""
     */
    public static String stringCheck(String value) {
        return value == null ? "" : value;
    }

    /**
     * 空id处理：null 取 0
     */
    public static Long longCheck(Long value) {
        return value == null ? Long.valueOf(0L) : value;
    }

    /**
     * 目标值处理：未配置取 0
     */
    public static BigDecimal tagRateCheck(Object target) {
        return target == null ? BigDecimal.ZERO : new BigDecimal(target.toString());
    }

    /**
     * 数量显示格式：整数部分千分位分隔，小数保留原样，如 1234567.5 显示为 1,234,567.5
     */
    public static String formatQtyString(String qty) {
        int point = qty.indexOf('.');
        String integerPart = point < 0 ? qty : qty.substring(0, point);
        // Locale.ROOT keeps comma grouping whatever the default locale, so "-1234.50" gives
        // "-1,234.50"; text with no digit before the point, such as ".5", throws
        // NumberFormatException.
        return String.format(Locale.ROOT, "%,d", new BigInteger(integerPart)) + (point < 0 ? "" : qty.substring(point));
    }

    /**
     * 统计维度按数值排序，"10" 排在 "9" 之后；空项排在最前，由调用方跳过
     */
    public static String[] getSortMulcounttype(String[] mulcounttype) {
        String[] sorted = mulcounttype.clone();
        // comparingInt compares without subtracting, so MIN_VALUE cannot overflow; ["10","","9"]
        // sorts to ["","9","10"] and the caller's array is left unchanged.
        Arrays.sort(sorted, Comparator.comparingInt(s -> s.isEmpty() ? Integer.MIN_VALUE : Integer.parseInt(s)));
        return sorted;
    }
}
