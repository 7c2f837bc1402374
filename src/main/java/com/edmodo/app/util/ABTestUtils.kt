/*
 * Stores the A/B test group assigned to each test key and turns those stored values into
 * feature-flag answers. saveAbTestState writes through SharedPref. On builds with debug settings
 * on, a JSON override list saved under "ab_flag_test" in the default shared preferences replaces
 * the server-assigned group. Most isXxx checks just test whether the stored value equals
 * "enabled", ignoring case. A few also look at the user's role or return a constant.
 */
package com.edmodo.app.util

import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.edmodo.app.Edmodo
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.ABTestPlacements
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.page.common.debug.DebugAbFlagSettingActivity
import com.edmodo.library.util.JsonUtil
import com.fasterxml.jackson.core.type.TypeReference

import java.util.Locale

object ABTestUtils {

    /**
     * Group values as stored strings. isEnabled compares against ENABLED only, while
     * disabledStatus is the set isDisabled treats as off, and that set includes CONTROL as well as
     * the private states.
     */
    object TestState {
        const val ENABLED = "enabled"
        const val CONTROL = "control"
        const val DISABLED = "disabled"

        private const val PAUSED_STATE = "paused_state"
        private const val READY_STATE = "ready_state"
        private const val NONPARTICIPANT = "nonparticipant"
        private const val EXCLUDED_USER = "excluded_user"

        /**
         * Entries are lowercase because isDisabled lowercases the stored value before matching.
         * For example, a stored "Control" becomes "control" and matches.
         */
        val disabledStatus = arrayOf(READY_STATE, PAUSED_STATE, NONPARTICIPANT, EXCLUDED_USER, CONTROL)

        // With school state
        const val WITH_SCHOOL = "WITH_SCHOOL"

        // share nudge
        const val SHARE_NUDGE_SHOW_DAY_TIME = "show_day_time"
        const val SHARE_NUDGE_SHOW_AFTER_HOURS = "show_after_hours"
    }

    /**
     * Each key is also the name under which SharedPref keeps that test's group, so a stored state
     * is only found when the key matches the one it was saved with.
     */
    object TestKey {
        const val EDMODO_REWARDS_PROGRAM = "edmodo_rewards_program"

        const val MOBILE_SELF_JOIN_SCHOOL = "mobile_self_join_school"
        const val AGENDA = "agenda"
        const val OPEN_GROUP = "opengroup"
        const val MOBILE_ROUTING = "mobile-routing"
        const val MOBILE_ROUTING_PLAN_A = "mobile-routing-plan-a"
        const val HOMEPAGE_EMPTY_STATE = "homepage_empty_state"
        const val GIF_PICKER = "gif-picker-official"
        const val SEARCH_PAGE_FILTERS = "search-page-filters"
        const val LIBRARY_STORAGE_LIMITATION = "library-storage-limitation"
        const val TIMELINE_INSIGHTS = "timeline-insights"
        const val PLANNER_MIGRATION = "planner-migration-mobile"
        const val RICH_TEXT_INPUT_GROUP_COMPOSER_ROLLOUT = "rich-text-input-group-composer-rollout"
        const val RICH_TEXT_INPUT_ROLLOUT = "rich-text-input-rollout"
        const val NEW_ASSIGNMENT_GRADING = "new-assignment-grading"
        const val NEW_ASSIGNMENT_SUBMISSION = "new-assignment-submission"
        const val WHATS_NEW_ANNOUNCEMENTS = "whats-new-announcements"
        const val STUDENT_REGISTRATION_DOB_VERIFICATION = "student-registration-dob-verification"
        const val DISABLE_POSTS_SEARCH_RESULTS = "disable-posts-search-results"

        // Search private test
        // Value: "enabled"
        const val SEARCH_PRIVATE_DISCOVER = "search-private-discover"

        // GroupMemberMessagesButton test
        // Value:
        // "enabled": allow show group member message button
        // null: don't show button
        const val GROUP_MEMBER_MESSAGES_BUTTON_MOBILE = "group-member-messages-button-mobile"
        const val CLASSGROUP_IMAGE_FEATURE = "classgroup-image-feature"
        const val NEW_GROUP_UPDATES_MOBILE = "new-group-updates-mobile"

        const val REMOVE_LOCATION_USER_INTEREST_ONBOARDING_MOBILE = "remove-location-user-interest-onboarding-mobile"
        // Remove the hashtag functionality from the home page, and show a UI for user to edit their interests
        const val REMOVE_HASHTAGS_FROM_HOMEPAGE = "remove-hashtags-from-homepage"
        const val EGYPT_EMAIL_SUFFIX_LIST = "Egypt_Email_Suffix_List"
        const val LIMIT_EGYPT_TEACHER_SIGN_UP = "Limit_Egypt_Teacher_Sign_Up"
        const val MOBILE_EGYPT_ONB_NEXT_ENABLED = "mobile-egypt-onb-next-enabled"
        // Test evaluator: ABTestUtils.isAssignmentImageAnnotationEnable
        const val ASSIGNMENT_IMAGE_ANNOTATION = "assignment-image-annotation"
        const val OPEN_GROUP_INVITE_MEMBERS = "open-group-invite-members"
        const val MOBILE_TEACHER_BIRTH_INPUT = "mobile-teacher-birth-input"
        const val MOBILE_STUDENT_BIRTH_INPUT = "mobile-student-birth-input"
        const val MOBILE_PARENT_BIRTH_INPUT = "mobile-parent-birth-input"
        const val PRINT_QUIZ_SUBMISSIONS = "print-quiz-submissions"
        const val ENABLE_GROUP_SEARCH = "enable-group-search"
        const val ONB_PARENT_PHONE_VERIFICATION = "onb-parent-phone-verification"
        const val SSO_AUTH_DISABLED = "sso-auth-disabled"

        const val DISCOVER_MERCHANDISING = "discover-merchandising"

        const val DISCOVER_POPULAR_VIDEO_LANDING_PAGE_MOBILE = "discover-popular-video-landing-page-mobile"
    }

    /**
     * Created lazily from the application instance on first use; it is only read here to load
     * debug overrides.
     */
    private val sp: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(Edmodo.getInstance())
    }

    /**
     * Returns null when debug settings are off, when the stored string is missing or empty, or
     * when parsing throws. Otherwise it returns a map from setting name to value. If two entries
     * share a name, toMap keeps the later one, so [("agenda","control"), ("agenda","enabled")]
     * yields "enabled".
     */
    private fun getDebugAbTestKeySet(): Map<String, String>? {
        if (!AppSettings.current.isDebugSettingEnabled) {
            return null
        }

        try {
            val jsonString = sp.getString("ab_flag_test", "")

            if (!jsonString.isNullOrEmpty()) {
                val debugAbTestKeySet: List<DebugAbFlagSettingActivity.AbFlagSetting>? =
                    JsonUtil.fromJson(
                        jsonString,
                        object : TypeReference<List<DebugAbFlagSettingActivity.AbFlagSetting>>() {}
                    )

                return debugAbTestKeySet?.map { Pair(it.name, it.value) }?.toMap()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * A null or empty key is ignored. A debug override for the key wins over the server group: a
     * server group "control" with an override "enabled" stores "enabled". With no override entry,
     * the given group is stored, even when it is null.
     */
    @JvmStatic
    fun saveAbTestState(key: String?, group: String?) {
        if (!key.isNullOrEmpty()) {
            val debugAbTestKeySet = getDebugAbTestKeySet()

            SharedPref.setAbTest(key, debugAbTestKeySet?.get(key) ?: group)
        }
    }

    /**
     * A null key is looked up as an empty string.
     */
    @JvmStatic
    fun getAbTestState(key: String?): String {
        return SharedPref.getAbTest(key ?: "")
    }

    /**
     * Only the rewards-program group is taken from the placements. Null placements store a null
     * group for that key.
     */
    @JvmStatic
    fun saveABTestPlacements(abTestPlacements: ABTestPlacements?) {
        saveAbTestState(TestKey.EDMODO_REWARDS_PROGRAM, abTestPlacements?.edmodoRewardsProgram)
    }

    /**
     * Uses case-insensitive equality, so "ENABLED" counts as on. Any other value, including
     * "control" or an empty string, gives false.
     */
    private fun isEnabled(key: String): Boolean {
        return getAbTestState(key).equals(TestState.ENABLED, ignoreCase = true)
    }

    /**
     * Uses TestState.disabledStatus unless another array is passed. A value outside that array,
     * such as "enabled" or an unknown string, gives false, so this check is not simply the
     * opposite of isEnabled.
     */
    private fun isDisabled(key: String, disabledStatus: Array<String> = TestState.disabledStatus): Boolean {
        return disabledStatus.contains(getAbTestState(key).lowercase(Locale.ENGLISH))
    }

    /**
     * Edmodo rewards program
     */
    @JvmStatic
    fun isEdmodoRewardsProgramEnabled(): Boolean {
        return isEnabled(TestKey.EDMODO_REWARDS_PROGRAM)
    }

    /**
     * group member messages button
     */
    @JvmStatic
    fun isGroupMemberMessagesButtonEnable(): Boolean {
        return isEnabled(TestKey.GROUP_MEMBER_MESSAGES_BUTTON_MOBILE)
    }

    /**
     * User Interest Onboarding
     */
    @JvmStatic
    fun isRemoveLocationUserInterestOnboardingMobile() =
        isEnabled(TestKey.REMOVE_LOCATION_USER_INTEREST_ONBOARDING_MOBILE)

    /**
     * New Group Updates
     */
    @JvmStatic
    fun isNewGroupUpdatesEnabled(): Boolean {
        return isEnabled(TestKey.NEW_GROUP_UPDATES_MOBILE)
    }

    /**
     * Homepage empty state
     */
    @JvmStatic
    fun isHomepageEmptyStateEnable(): Boolean {
        return isEnabled(TestKey.HOMEPAGE_EMPTY_STATE)
    }

    /**
     * Interest settings
     */
    @JvmStatic
    fun isRemoveHashtagFromHomePageEnabled() =
        isEnabled(TestKey.REMOVE_HASHTAGS_FROM_HOMEPAGE)

    @JvmStatic
    fun isClassGroupImageFeatureEnable(): Boolean {
        return isEnabled(TestKey.CLASSGROUP_IMAGE_FEATURE)
    }

    @JvmStatic
    fun isGifPickerEnable(): Boolean {
        return isEnabled(TestKey.GIF_PICKER)
    }

    @JvmStatic
    fun isSearchFilterEnable(): Boolean {
        return isEnabled(TestKey.SEARCH_PAGE_FILTERS)
    }

    @JvmStatic
    fun isSearchPrivateEnable(): Boolean {
        return isEnabled(TestKey.SEARCH_PRIVATE_DISCOVER)
    }

    @JvmStatic
    fun isLibraryStorageLimitationEnable(): Boolean {
        return isEnabled(TestKey.LIBRARY_STORAGE_LIMITATION)
    }

    @JvmStatic
    fun isTimelineInsights(): Boolean {
        return isEnabled(TestKey.TIMELINE_INSIGHTS)
    }

    @JvmStatic
    fun isPlannerMigration(): Boolean {
        // Teachers always get planner migration, whatever state is stored for the test.
        return isEnabled(TestKey.PLANNER_MIGRATION) || Session.isTeacher()
    }

    @JvmStatic
    fun isMobileRoutingEnabled(): Boolean {
        return isEnabled(TestKey.MOBILE_ROUTING)
    }

    @JvmStatic
    fun isMobileRoutingPlanAEnabled(): Boolean {
        return isEnabled(TestKey.MOBILE_ROUTING_PLAN_A)
    }

    @JvmStatic
    fun isSelfJoinSchoolEnable(): Boolean {
        return isEnabled(TestKey.MOBILE_SELF_JOIN_SCHOOL)
    }
    @JvmStatic
    fun isStudentBirthInputEnabled(): Boolean {
        return isEnabled(TestKey.MOBILE_STUDENT_BIRTH_INPUT)
    }
    @JvmStatic
    fun isTeacherBirthInputEnabled(): Boolean {
        return isEnabled(TestKey.MOBILE_TEACHER_BIRTH_INPUT)
    }
    @JvmStatic
    fun isParentBirthInputEnabled(): Boolean {
        return isEnabled(TestKey.MOBILE_PARENT_BIRTH_INPUT)
    }

    @JvmStatic
    fun isAgendaEnable(): Boolean {
        return isEnabled(TestKey.AGENDA)
    }

    @JvmStatic
    fun isOpenGroupEnable(): Boolean {
        return isEnabled(TestKey.OPEN_GROUP)
    }

    @JvmStatic
    fun isGroupRichTextEnable(): Boolean {
        return isEnabled(TestKey.RICH_TEXT_INPUT_GROUP_COMPOSER_ROLLOUT)
    }

    @JvmStatic
    fun isRichTextInputEnable(): Boolean {
        return isEnabled(TestKey.RICH_TEXT_INPUT_ROLLOUT)
    }

    @JvmStatic
    fun isNewAssignmentGradingEnable(): Boolean {
        return isEnabled(TestKey.NEW_ASSIGNMENT_GRADING)
    }

    @JvmStatic
    fun isNewAssignmentSubmissionEnable(): Boolean {
        return isEnabled(TestKey.NEW_ASSIGNMENT_SUBMISSION)
    }

    @JvmStatic
    fun isWhatsNewAnnouncementEnable(): Boolean {
        return isEnabled(TestKey.WHATS_NEW_ANNOUNCEMENTS)
    }

    @JvmStatic
    fun isDisablePostsSearchResults(): Boolean {
        return isEnabled(TestKey.DISABLE_POSTS_SEARCH_RESULTS)
    }

    fun isAssignmentImageAnnotationEnable(): Boolean {
        return isEnabled(TestKey.ASSIGNMENT_IMAGE_ANNOTATION)
    }

    @JvmStatic
    fun isOpenGroupInviteMembersEnable(): Boolean {
        return isEnabled(TestKey.OPEN_GROUP_INVITE_MEMBERS)
    }

    fun isPrintQuizSubmissionsEnable(): Boolean {
        return isEnabled(TestKey.PRINT_QUIZ_SUBMISSIONS)
    }

    fun isEnableGroupSearch(): Boolean {
        return isEnabled(TestKey.ENABLE_GROUP_SEARCH)
    }

    fun isOnbParentPhoneVerificationEnable(): Boolean {
        return isEnabled(TestKey.ONB_PARENT_PHONE_VERIFICATION)
    }

    /**
     * Always returns true and does not consult any stored test state.
     */
    @JvmStatic
    fun isDiscoverMerchandisingEnabled(): Boolean {
        return true
    }

    /**
     * Always returns true and does not consult any stored test state.
     */
    @JvmStatic
    fun isDiscoverPopularVideoLandingPageEnabled(): Boolean {
        return true
    }
}
