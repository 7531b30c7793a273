// Stand-in for the host platform, not the host: the group service, answering membership (direct
// and through nested groups) from the groups and users in the shared registry.
package com.torneno.suiteapi.personalization;

import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.suite.SiteRegistry;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class GroupService {
    /** Every user account in the group, directly or through nested groups (each once). */
    public User[] getMemberUsers(Long groupId) {
        return usersOf(allGroupsFrom(groupId, true)).toArray(new User[0]);
    }

    /** Whether the user is in the group directly or through nested groups. */
    public boolean isUserMember(String username, Long groupId) throws InvalidGroupException, PrivilegeException {
        if (!Group.find(groupId).isPresent()) {
            throw new InvalidGroupException("No group with id " + groupId);
        }
        if (username == null) {
            return false;
        }
        for (Group group : allGroupsFrom(groupId, true)) {
            for (String member : group.getMemberUsernames()) {
                if (username.equalsIgnoreCase(member)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The profile of the current user (a system administrator while escalated). */
    public UserProfile getCachedCredentials() {
        String username = SecurityContextProvider.getCurrentUsername();
        if (SecurityContextProvider.isEscalated()) {
            return new UserProfile(username, UserProfile.USER_TYPE_SYS_ADMIN);
        }
        Optional<User> user = User.find(username);
        if (user.isPresent() && user.get().isActive()) {
            return user.get();
        }
        return new UserProfile(username, UserProfile.USER_TYPE_BASIC);
    }

    /**
     * The group and every group nested in it (breadth first, each once), or only the groups
     * nested in it when includeSelf is false. Empty for an unknown group.
     */
    protected static List<Group> allGroupsFrom(Long groupId, boolean includeSelf) {
        List<Group> result = new ArrayList<>();
        Optional<Group> root = Group.find(groupId);
        if (!root.isPresent()) {
            return result;
        }
        Set<Long> seen = new LinkedHashSet<>();
        Deque<Group> queue = new ArrayDeque<>();
        seen.add(root.get().getId());
        queue.add(root.get());
        while (!queue.isEmpty()) {
            Group group = queue.poll();
            if (includeSelf || group != root.get()) {
                result.add(group);
            }
            for (Long childId : group.getMemberGroupIds()) {
                if (seen.add(childId)) {
                    Group.find(childId).ifPresent(queue::add);
                }
            }
        }
        return result;
    }

    /** The registered user accounts named as direct members of these groups, each once. */
    protected static List<User> usersOf(List<Group> groups) {
        Set<String> names = new LinkedHashSet<>();
        for (Group group : groups) {
            for (String member : group.getMemberUsernames()) {
                names.add(member.toLowerCase());
            }
        }
        return SiteRegistry.get().all(User.class, u -> u.getUsername() != null && names.contains(u.getUsername().toLowerCase()));
    }
}
