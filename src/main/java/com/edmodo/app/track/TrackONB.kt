/*
 * Onboarding events under VALUE.ONBOARDING. Each class fixes a visual element with the action
 * CHOOSE or DISPLAY and goes out without properties. The exceptions are the two submit events,
 * which report a result through SubmitEvent.
 */
package com.edmodo.app.track

/**
 * Onboarding: sign-up or log-in, the user type, the intention picker and the first class.
 */
object TrackONB {
    /**
     * The two tracking actions shared by the events without properties: a choice made on a screen,
     * and a screen shown.
     */
    private const val CHOOSE = "choose"
    private const val DISPLAY = "display"

    class ChooseIntentionClassBtn : TrackEvent(VALUE.ONBOARDING, "intention_class_btn", CHOOSE)
    class ChooseIntentionJoinLink : TrackEvent(VALUE.ONBOARDING, "intention_join_link", CHOOSE)
    class ChooseIntentionT2tBtn : TrackEvent(VALUE.ONBOARDING, "intention_t2t_btn", CHOOSE)
    class ChooseSignUpScreen : TrackEvent(VALUE.ONBOARDING, "sign_up_screen", CHOOSE)
    class ChooseUserTypeScreenParent : TrackEvent(VALUE.ONBOARDING, "user_type_screen_parent", CHOOSE)
    class ChooseUserTypeScreenStudent : TrackEvent(VALUE.ONBOARDING, "user_type_screen_student", CHOOSE)
    class ChooseUserTypeScreenTeacher : TrackEvent(VALUE.ONBOARDING, "user_type_screen_teacher", CHOOSE)
    class DisplayCreateClass : TrackEvent(VALUE.ONBOARDING, "create_class", DISPLAY)
    class DisplayCustomizeClassScreen : TrackEvent(VALUE.ONBOARDING, "customize_class_screen", DISPLAY)
    class DisplayEmailRegistrationScreen : TrackEvent(VALUE.ONBOARDING, "email_registration_screen", DISPLAY)
    class DisplayIntentionPicker : TrackEvent(VALUE.ONBOARDING, "intention_picker", DISPLAY)
    class DisplaySignupOrLoginScreen : TrackEvent(VALUE.ONBOARDING, "signup_or_login_screen", DISPLAY)
    class DisplayUserTypeScreen : TrackEvent(VALUE.ONBOARDING, "user_type_screen", DISPLAY)
    /**
     * Creating a class and customizing it are the steps whose outcome is reported.
     */
    class SubmitCreateClass : SubmitEvent("create_class")
    class SubmitCustomizeClass : SubmitEvent("customize_class")

    /**
     * A submitted step, with whether it went through.
     */
    abstract class SubmitEvent(visualElement: String) : TrackEvent(VALUE.ONBOARDING, visualElement, "submit") {
        /**
         * The result is sent as VALUE.SUCCESS or VALUE.FAIL rather than as a boolean, so
         * send(false) on SubmitCreateClass records VALUE.FAIL for "create_class".
         */
        fun send(success: Boolean) = track { putString("result", if (success) VALUE.SUCCESS else VALUE.FAIL) }
    }
}
