// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.org.api;

import java.util.List;

public interface IOrgService {

    /**
     * The given orgs and, with includeSub, every org below them through the "parent" of bos_org.
     */
    List<Long> getAdminOrgRelation(List<Long> orgIds, boolean includeSub);
}
