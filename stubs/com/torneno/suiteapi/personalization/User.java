// Stand-in for the host platform, not the host: a user account of the site, kept in the shared
// registry (SiteRegistry) and found there by username.
package com.torneno.suiteapi.personalization;

import com.torneno.suite.SiteRegistry;

import java.util.Optional;

public class User extends UserProfile {
    public static final int SORT_BY_ID = 1;

    private Long id;
    private boolean active = true;

    /** A new account with a fresh id from the registry (not yet added to it). */
    public User(String username, String firstName, String lastName, String email, long userType) {
        super(username, firstName, lastName, email, userType);
        this.id = SiteRegistry.get().nextId();
    }

    public User(String username) {
        this(username, null, null, null, USER_TYPE_BASIC);
    }

    /** The registered account with this username (case-insensitive, as user names are), if any. */
    public static Optional<User> find(String username) {
        if (username == null) {
            return Optional.empty();
        }
        return SiteRegistry.get().find(User.class, u -> username.equalsIgnoreCase(u.getUsername()));
    }

    public Long getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public String toString() {
        return getUsername();
    }
}
