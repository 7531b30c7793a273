// Stand-in for the host platform, not the host: the extended group service (member paging and
// counts), one object that also serves as the GroupService; reads the shared registry.
package com.torneno.ag;

import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.personalization.Group;
import com.torneno.suiteapi.personalization.GroupService;
import com.torneno.suiteapi.personalization.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExtendedGroupService extends GroupService {
    /** One page of the group's direct user members; the available items are all direct user members. */
    public ResultPage getMemberUsersDirectPaging(Long groupId, int startIndex, int batchSize, int sortProperty, int sortOrder) {
        List<User> users = new ArrayList<>(usersOf(directOnly(groupId)));
        Comparator<User> order = sortProperty == User.SORT_BY_ID
                ? Comparator.comparing(User::getId, Comparator.nullsFirst(Comparator.naturalOrder()))
                : Comparator.comparing(User::getUsername, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
        return page(users, order, startIndex, batchSize, sortOrder, new User[0]);
    }

    /** Every user in the group, directly or through nested groups, counted once. */
    public int getMemberUserCount(Long groupId) {
        return getMemberUsers(groupId).length;
    }

    /** One page of the groups that are direct members; the available items are all direct member groups. */
    public ResultPage getMemberGroupsDirectPaging(Long groupId, int startIndex, int batchSize, int sortProperty, int sortOrder) {
        List<Group> groups = new ArrayList<>();
        Group.find(groupId).ifPresent(g -> g.getMemberGroupIds().forEach(id -> Group.find(id).ifPresent(groups::add)));
        Comparator<Group> order = sortProperty == Group.SORT_BY_ID
                ? Comparator.comparing(Group::getId, Comparator.nullsFirst(Comparator.naturalOrder()))
                : Comparator.comparing(Group::getName, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
        return page(groups, order, startIndex, batchSize, sortOrder, new Group[0]);
    }

    /** Every group nested in the group, directly or indirectly, counted once. */
    public int getMemberGroupCount(Long groupId) {
        return allGroupsFrom(groupId, false).size();
    }

    private static List<Group> directOnly(Long groupId) {
        List<Group> groups = new ArrayList<>();
        Group.find(groupId).ifPresent(groups::add);
        return groups;
    }

    /** A batch size below zero means all items from the start index. */
    private static <T> ResultPage page(List<T> items, Comparator<T> order, int startIndex, int batchSize, int sortOrder, T[] empty) {
        items.sort(order);
        if (sortOrder != Constants.SORT_ORDER_ASCENDING) {
            Collections.reverse(items);
        }
        int from = Math.min(Math.max(startIndex, 0), items.size());
        int to = batchSize < 0 ? items.size() : Math.min(items.size(), from + batchSize);
        ResultPage page = new ResultPage();
        page.setResults(items.subList(from, to).toArray(empty));
        page.setAvailableItems(items.size());
        return page;
    }
}
