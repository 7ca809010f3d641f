// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.util;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
