/*
 * Fetches the user's group assignments for a fixed set of AB-test names in a single request.
 */
package com.edmodo.app.page.launch

import com.edmodo.app.model.network.OneAPI

/**
 * The 25 names are joined into one comma-separated string, so "agenda", "opengroup" become
 * "agenda,opengroup". Hyphens and underscores are sent exactly as written. To query another test,
 * append its name to this list.
 */
suspend fun updateAbTestGroups() =
    OneAPI.getService().getMultiAbTests(
        listOf(
            "group-member-messages-button-mobile",
            "new-group-updates-mobile",
            "homepage_empty_state",
            "remove-hashtags-from-homepage",
            "gif-picker-official",
            "timeline-insights",
            "search-page-filters",
            "search-private-discover",
            "classgroup-image-feature",
            "planner-migration-mobile",
            "mobile_self_join_school",
            "mobile-teacher-birth-input",
            "mobile-student-birth-input",
            "agenda",
            "opengroup",
            "library-storage-limitation",
            "rich-text-input-group-composer-rollout",
            "rich-text-input-rollout",
            "new-assignment-grading",
            "new-assignment-submission",
            "disable-posts-search-results",
            "assignment-image-annotation",
            "open-group-invite-members",
            "print-quiz-submissions" ,
            "enable-group-search"
        ).joinToString(",")
    )
