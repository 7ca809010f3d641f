// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.api.IOrgService;
import kd.bos.orm.DataStore;

public class ServiceFactory {

    public static <T> T getService(Class<T> type) {
        // Only IOrgService is served here; any other type throws, whereas the platform's factory
        // serves many service interfaces.
        if (type != IOrgService.class) {
            throw new IllegalArgumentException("No stand-in for " + type.getName());
        }
        IOrgService orgService = (orgIds, includeSub) -> {
            List<Long> result = new ArrayList<>(orgIds);
            for (int i = 0; includeSub && i < result.size(); i++) {
                for (DynamicObject org : DataStore.rows("bos_org")) {
                    if (org.get("parent") != null && org.getLong("parent") == result.get(i) && !result.contains(org.getLong("id"))) {
                        result.add(org.getLong("id"));
                    }
                }
            }
            return result;
        };
        return type.cast(orgService);
    }
}
