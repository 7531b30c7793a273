// Stand-in for the host platform, not the host: the small sample site that the start puts into the
// registry when nothing else has filled it.
package com.torneno.suite;

import com.torneno.security.authz.SystemRoleAeImpl;
import com.torneno.suiteapi.personalization.Group;
import com.torneno.suiteapi.personalization.User;
import com.torneno.suiteapi.personalization.UserProfile;

public final class SampleSite {
    private SampleSite() {
    }

    public static void fill(SiteRegistry registry) {
        registry.add(new User("admin", "Ada", "Admin", "admin@example.com", UserProfile.USER_TYPE_SYS_ADMIN));
        registry.add(new User("viewer", "Vic", "Viewer", "viewer@example.com", UserProfile.USER_TYPE_BASIC));
        registry.add(new User("basic", "Bea", "Basic", "basic@example.com", UserProfile.USER_TYPE_BASIC));
        registry.add(new Group(SystemRoleAeImpl.HEALTH_CHECK_VIEWER.getGroupName(), SystemRoleAeImpl.HEALTH_CHECK_VIEWER.getGroupUuid())
                .addMemberUser("viewer"));
    }
}
