// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.context;

import java.util.List;

/**
 * The login context: user, login org, whether the user is an admin or super user, and the orgs
 * the user holds permissions on. The runner sets it from its input.
 */
public class RequestContext {
    private static RequestContext current;
    private final long currUserId;
    private final long orgId;
    private final boolean adminUser;
    private final boolean superUser;
    private final List<Long> permOrgs;

    public RequestContext(long currUserId, long orgId, boolean adminUser, boolean superUser, List<Long> permOrgs) {
        this.currUserId = currUserId;
        this.orgId = orgId;
        this.adminUser = adminUser;
        this.superUser = superUser;
        this.permOrgs = permOrgs;
    }

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public boolean isAdminUser() {
        return adminUser;
    }

    public boolean isSuperUser() {
        return superUser;
    }

    public List<Long> getPermOrgs() {
        return permOrgs;
    }
}
