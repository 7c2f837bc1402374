/*
 * Derives the next onboarding step from the session and a fresh server read. getNextOnboardingStep
 * first returns "init" when no one is signed in and "done" when onboarding is already finished.
 * Otherwise it refreshes the user and the phone numbers kept in the Session, asks pendingStep for
 * the first unmet requirement and prefixes it with the user type. When nothing is pending it
 * clears the session flag, so later calls return "done" at once. canGoBack reuses the whole
 * computation, network calls included.
 */
package com.edmodo.app.page.auth.step

import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.library.core.LogUtil

/**
 * Works out which onboarding step the signed-in user goes to next. A step is named by the user's
 * type ("t_" teacher, "s_" student, "p_" parent) and what is left to do: "t_complete_profile",
 * "s_verify_parent_email", "p_verify_phone", ... "init" means nobody is signed in (the sign-in
 * home), "done" that onboarding is over (the main tabs).
 */
object UserRegStepHelper {

    /**
     * Whether the signed-in user still goes through onboarding, as the server said at sign-in.
     */
    val isCurrentUserDisplayOnboarding: Boolean
        get() = Session.isCurrentUserDisplayOnboarding

    /**
     * The next step after [currentStep], the step just finished ("intention_picker2",
     * "account_safety", ...; null when starting). The user is read again from the server first,
     * so what was done elsewhere counts; without a connection the stored user is used. A new
     * password that the user's organisation asks for comes first. Once no step is left, onboarding
     * is over for this user.
     */
    suspend fun getNextOnboardingStep(currentStep: String?): String {
        // Any one of these counts as signed out: no refresh token, a user id of 0 or below, or an
        // unknown user type.
        if (!Session.hasRefreshToken() || Session.getCurrentUserId() <= 0 || Session.getCurrentUserType() == User.TYPE_UNKNOWN) {
            return "init"
        }
        if (!Session.isCurrentUserDisplayOnboarding) {
            return "done"
        }
        val me = try {
            // The fetched user is used only for the password-reset flag; every other check reads
            // the Session.
            OneAPI.service.getMe().also {
                // The phone steps read the numbers from the Session: filled as the phone pages fill it.
                if (Session.isParent()) Session.setCurrentUserPrimaryMobileNumbers(OneAPI.service.getUserMobileNumbers().orEmpty().firstOrNull { phone -> phone?.isPrimary == true })
                if (Session.isStudent()) Session.setCurrentUserParentPhone(OneAPI.service.getParentPhoneByUserId())
            }
        } catch (e: NetworkError) {
            LogUtil.e(e) { "Could not refresh the user for onboarding" }
            // A failure in getMe or in either phone request falls back to the stored Session
            // values and to no password reset.
            null
        }
        // A required password reset outranks every other pending step.
        val step = if (me?.isPasswordResetRequired == true) "reset_password" else pendingStep(currentStep)
        if (step == null) {
            Session.isCurrentUserDisplayOnboarding = false
            return "done"
        }
        // Anyone who is neither a teacher nor a student gets "p_"; for example, a teacher missing
        // a last name gets "t_complete_profile".
        val prefix = when {
            Session.isTeacher() -> "t_"
            Session.isStudent() -> "s_"
            else -> "p_"
        }
        return prefix + step
    }

    /**
     * Order is priority: the first unmet condition wins. Teachers get "intention_picker" on every
     * call unless the step just finished is "intention_picker2". Students with no parent email and
     * no parent phone get "notify_parent" unless the step just finished is "account_safety".
     */
    private fun pendingStep(currentStep: String?): String? = when {
        Session.getCurrentUserFirstName().isNullOrBlank() || Session.getCurrentUserLastName().isNullOrBlank() ->
            "complete_profile"
        !Session.getCurrentUserEmail().isNullOrEmpty() && !Session.isCurrentUserEmailVerified() ->
            "verify_email"
        Session.isStudent() && !Session.getCurrentUserParentEmail().isNullOrEmpty() &&
            !Session.isCurrentUserParentEmailVerified ->
            "verify_parent_email"
        Session.isStudent() && Session.getCurrentUserParentPhoneNumber().isNotEmpty() &&
            !Session.isCurrentUserParentPhoneVerified() ->
            "verify_parent_phone"
        Session.isParent() && !Session.getCurrentUserPrimaryPhoneNumber().isNullOrEmpty() &&
            !Session.getCurrentUserPrimaryPhoneNumberVerified() ->
            "verify_phone"
        // Parents never get "fill_birthday".
        !Session.isParent() && Session.getCurrentUserBirthday().isNullOrEmpty() ->
            "fill_birthday"
        Session.isTeacher() && currentStep != "intention_picker2" ->
            "intention_picker"
        Session.isStudent() && currentStep != "account_safety" &&
            Session.getCurrentUserParentEmail().isNullOrEmpty() && Session.getCurrentUserParentPhoneNumber().isEmpty() ->
            "notify_parent"
        else -> null
    }

    /**
     * Whether leaving the current onboarding page skips nothing: true once no step is left.
     */
    suspend fun canGoBack(): Boolean = getNextOnboardingStep(null) == "done"
}
