// Stand-in for the host platform, not the host: the extended user service, reading the user
// accounts in the shared registry.
package com.torneno.ag;

import com.torneno.suite.SiteRegistry;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.Result;
import com.torneno.suiteapi.personalization.User;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExtendedUserService {
    /** The account with this username, or null when there is none. */
    public User getUser(String username) {
        return User.find(username).orElse(null);
    }

    /**
     * The active system administrators, from the start index, at most batchSize of them (all when
     * batchSize is negative), sorted by id when sortProperty is User.SORT_BY_ID, else by username.
     * The first argument (whether to include hidden accounts) has nothing to act on here.
     */
    public Result findActiveSystemAdminsPaging(boolean includeHidden, int startIndex, int batchSize, int sortProperty, int sortOrder) {
        return page(SiteRegistry.get().all(User.class, u -> u.isActive() && u.isSystemAdministrator()),
                startIndex, batchSize, sortProperty, sortOrder);
    }

    /** The active users, paged and sorted as findActiveSystemAdminsPaging. */
    public Result findActiveUsersPaging(int startIndex, int batchSize, int sortProperty, int sortOrder) {
        return page(SiteRegistry.get().all(User.class, User::isActive), startIndex, batchSize, sortProperty, sortOrder);
    }

    private static Result page(List<User> users, int startIndex, int batchSize, int sortProperty, int sortOrder) {
        users.sort(sortProperty == User.SORT_BY_ID
                ? Comparator.comparing(User::getId, Comparator.nullsFirst(Comparator.naturalOrder()))
                : Comparator.comparing(User::getUsername, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER)));
        if (sortOrder != Constants.SORT_ORDER_ASCENDING) {
            Collections.reverse(users);
        }
        int from = Math.min(Math.max(startIndex, 0), users.size());
        int to = batchSize < 0 ? users.size() : Math.min(users.size(), from + batchSize);
        Result result = new Result();
        result.setResults(users.subList(from, to).toArray(new User[0]));
        return result;
    }
}
