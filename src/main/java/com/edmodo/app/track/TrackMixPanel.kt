/*
 * Events across the community, group, home, nux and search product groups. Each is a fixed triple
 * of names sent through the inherited send(); only SearchResultClicked adds properties.
 */
package com.edmodo.app.track

/**
 * Community, group, navigation, first-use and search events.
 */
object TrackMixPanel {
    class CommunityFoldersClick : TrackEvent("community", "folders", "click")
    class CommunityGroupPostsClick : TrackEvent("community", "group_posts", "click")
    class CommunityMembersClick : TrackEvent("community", "members", "click")
    /**
     * Group creation is tracked as a cancel or a finished success, and joining by code as an edit
     * of the code field or a success.
     */
    class GroupGroupCreateCancel : TrackEvent("group", "group_create", "cancel")
    class GroupGroupCreateFinishSuccess : TrackEvent("group", "group_create_finish", "success")
    class GroupJoinedEnterCodeEdit : TrackEvent("group", "joined_enter_code", "edit")
    class GroupJoinedEnterCodeSuccess : TrackEvent("group", "joined_enter_code", "success")
    class GroupJoinedJoinClick : TrackEvent("group", "joined_join", "click")
    class GroupMyGroupsCreateClick : TrackEvent("group", "my_groups_create", "click")
    class HomeNavbarSearchClick : TrackEvent("home", "navbar_search", "click")
    class NuxCreateGroupSuccess : TrackEvent("nux", "create_group", "success")
    class NuxWorkflowDisplay : TrackEvent("nux", "workflow", "display")
    class SearchSearchActivated : TrackEvent("search", "search", "activated")

    class SearchResultClicked : TrackEvent("search", "result", "clicked") {
        /**
         * Either type may be null, and in that case the property is left out.
         */
        fun send(resultType: String?, resultUserType: String?) = track {
            putString("result_type", resultType)
            putString("result_user_type", resultUserType)
        }
    }
}
