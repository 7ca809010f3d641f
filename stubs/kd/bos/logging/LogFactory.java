// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.logging;

import java.util.logging.Logger;

/**
 * Logs through java.util.logging, so messages go to standard error.
 */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return logger::info;
    }
}
