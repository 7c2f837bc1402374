package com.edmodo.androidlibrary.network.get;

import android.text.TextUtils;

import com.edmodo.androidlibrary.datastructure.groups.GroupMembership;
import com.edmodo.androidlibrary.network.BaseNetworkCallback;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.network.params.Sort;
import com.edmodo.androidlibrary.parser.groups.GroupMembershipsParser;

import java.util.List;

public class GetGroupMembershipsRequest extends OneAPIRequest<List<GroupMembership>> {

    private static final String API_NAME = "group_memberships"; //$NON-NLS-1$

    /**
     * These comma-joined values are also the only member types that the full constructor turns
     * into a "type" parameter.
     */
    public static final String FILTER_TYPE_ADMINS_ONLY = "owner,co_teacher";
    public static final String FILTER_TYPE_MEMBERS_ONLY = "read_write_member,read_only_member";

    public static final String GROUP_USER_TYPE_STUDENT = "student";
    public static final String GROUP_USER_TYPE_TEACHER = "teacher";

    public static final String SORT_BY_NAME = "name";

    public static class GroupType {
        public static final String MAIN = "main";
        public static final String SMALL = "small";
        public static final String ALL = "all";
    }

    public GetGroupMembershipsRequest(long groupId, long parentGroupId, long userId,
                                      String type, String sort, int page,
                                      BaseNetworkCallback<List<GroupMembership>> networkCallback) {
        // Asks for active members only, with up to 1000 per page.
        this(groupId, parentGroupId, userId, type,
                null, null, "active", sort,
                null, page, 1000, networkCallback);

    }

    public GetGroupMembershipsRequest(String groupUserType, String groupType,
                                      BaseNetworkCallback<List<GroupMembership>> networkCallback) {
        // get all users under the current user.
        this(0, 0, 0, null,
                groupUserType, groupType, "active", Sort.NAME.getKey(),
                null, 1, 1000, networkCallback);

    }

    /**
     * Constructs a new {@link GetGroupMembershipsRequest} object for retrieving members,
     * using the default group type.
     *
     * @param groupId Group ID.
     * @param page Page offset to retrieve results for.
     * @param networkCallback Network callback for the response.
     */
    public GetGroupMembershipsRequest(long groupId, long parentGroupId,
            String memberType, String groupUserType, String sort, String sortDirection, int page,
            BaseNetworkCallback<List<GroupMembership>> networkCallback) {
        this(groupId, parentGroupId, memberType, groupUserType,
                null, sort, sortDirection, page, networkCallback);
    }

    /**
     * Constructs a new {@link GetGroupMembershipsRequest} object while letting client
     * specify the type of groups to query.
     *
     * @param groupId Group ID.
     * @param groupType Group type (or "all" for all group types).
     * @param sort The result set order.
     * @param sortDirection Sort direction (ASSENDING or DESENDING).
     * @param page Page offset to retrieve results for.
     * @param networkCallback Network callback for the response.
     */
    public GetGroupMembershipsRequest(long groupId, long parentGroupId,
                                      String memberType, String groupUserType, String groupType,
                                      String sort, String sortDirection, int page, BaseNetworkCallback<List<GroupMembership>> networkCallback) {
        // Status is left unset and the page size is fixed at 20.
        this(groupId, parentGroupId, 0, memberType, groupUserType, groupType,
                null, sort, sortDirection, page, PER_PAGE_DEFAULT, networkCallback);
    }

    public GetGroupMembershipsRequest(long groupId, long parentGroupId, long userId,
                                      String memberType, String groupUserType, String groupType,
                                      String status, String sort, String sortDirection, int page,
                                      int perPage, BaseNetworkCallback<List<GroupMembership>> networkCallback) {
        super(Method.GET, API_NAME, new GroupMembershipsParser(), networkCallback);

        // Set group ID.
        if(groupId > 0) {
            addUrlParam("group_id", groupId);
        }

        // Set parent group ID
        if (parentGroupId > 0) {
            addUrlParam("parent_group_id", parentGroupId);
        }

        // Set user ID.
        if(userId > 0) {
            addUrlParam("user_id", userId);
        }

        // Set member type.
        if(!TextUtils.isEmpty(memberType)) {
            // A memberType that matches neither constant is dropped without any error.
            switch (memberType) {
                case FILTER_TYPE_ADMINS_ONLY:
                    addUrlParam("type", FILTER_TYPE_ADMINS_ONLY);

                    break;
                case FILTER_TYPE_MEMBERS_ONLY:
                    addUrlParam("type", FILTER_TYPE_MEMBERS_ONLY);

                    break;
            }
        }

        if(!TextUtils.isEmpty(groupUserType)) {
            addUrlParam("group_user_type", groupUserType);
        }

        // Set group type if specified, otherwise return all group types.
        addUrlParam("group_type",
                TextUtils.isEmpty(groupType) ? GroupType.ALL : groupType);

        // Set status.
        if(!TextUtils.isEmpty(status)) {
            addUrlParam("status", status);
        }

        // Set sort.
        if(!TextUtils.isEmpty(sort)) {
            addUrlParam("sort", sort);
        }

        // Set sort direction.
        if(!TextUtils.isEmpty(sortDirection)) {
            addUrlParam("sort_direction", sortDirection);
        }

        // Set page.
        addUrlParam("page", page);
        // page and per_page are always sent, even when they are zero.
        addUrlParam("per_page", perPage);
    }
}
