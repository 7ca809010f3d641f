// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.dataentity.resource;

/**
 * Gives the text it is handed: the stand-in holds no translations.
 */
public class ResManager {

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return text;
    }
}
