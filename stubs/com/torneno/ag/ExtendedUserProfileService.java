// Stand-in for the host platform, not the host: the extended user profile service; tells whether
// the current user is a system administrator (by user type, or while escalated).
package com.torneno.ag;

import com.torneno.suiteapi.personalization.GroupService;
import com.torneno.suiteapi.personalization.UserProfile;

public class ExtendedUserProfileService {
    public boolean isSystemAdministrator() {
        return new GroupService().getCachedCredentials().getUserType() == UserProfile.USER_TYPE_SYS_ADMIN;
    }
}
