// Stand-in for the host platform, not the host: a user's profile with its user type (basic user or
// system administrator), as the group service hands out for the current user's credentials.
package com.torneno.suiteapi.personalization;

public class UserProfile extends UserBase {
    public static final Long USER_TYPE_BASIC = 1L;
    public static final Long USER_TYPE_SYS_ADMIN = 2L;

    private long userType = USER_TYPE_BASIC;

    public UserProfile(String username, long userType) {
        super(username, null, null, null);
        this.userType = userType;
    }

    protected UserProfile(String username, String firstName, String lastName, String email, long userType) {
        super(username, firstName, lastName, email);
        this.userType = userType;
    }

    public long getUserType() {
        return userType;
    }

    public boolean isSystemAdministrator() {
        return userType == USER_TYPE_SYS_ADMIN;
    }
}
