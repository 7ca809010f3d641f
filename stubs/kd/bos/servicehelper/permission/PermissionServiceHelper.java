// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.servicehelper.permission;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;

/**
 * Answers for the logged-in user from the login context; the stand-in keeps one permission set per
 * user, whatever the app, entity or permission item.
 */
public class PermissionServiceHelper {

    public static boolean isAdminUser(long userId) {
        return isLoginUser(userId) && RequestContext.get().isAdminUser();
    }

    public static boolean isSuperUser(long userId) {
        return isLoginUser(userId) && RequestContext.get().isSuperUser();
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityTypeId, String permItemId) {
        return new HasPermOrgResult(isLoginUser(userId) ? RequestContext.get().getPermOrgs() : List.of());
    }

    private static boolean isLoginUser(long userId) {
        return RequestContext.get().getCurrUserId() == userId;
    }
}
