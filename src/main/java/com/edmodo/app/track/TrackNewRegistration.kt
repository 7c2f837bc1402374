/*
 * Registration events under the "registration" product group. The school-code steps and the school
 * search go out without properties, and the teacher's email steps send the page through PageEvent.
 * The teacher sign-up sends whether the school code was valid.
 */
package com.edmodo.app.track

/**
 * Registration: the school code and school search, teacher sign-up and email verification. The
 * page is the step the event happened on.
 */
object TrackNewRegistration {
    private const val REGISTRATION = "registration"

    /**
     * InputSchoolCode sends no result of the code check; only TeacherSignUp reports validity.
     */
    class InputSchoolCode : TrackEvent(REGISTRATION, "school_code", "submit")
    class NoSchoolCodeLink : TrackEvent(REGISTRATION, "no_school_code_link", "click")
    class SchoolCodeToolTip : TrackEvent(REGISTRATION, "school_code_tool_tip", "click")
    class SchoolSearch : TrackEvent(REGISTRATION, "school_search", "confirm")
    class TeacherCancelEditEmail : PageEvent("teacher_edit_email", "cancel")
    class TeacherCompleteVerification : PageEvent("teacher_verification", "complete")
    class TeacherResendEmail : PageEvent("teacher_email", "resend")
    class TeacherStartEmailVerification : PageEvent("teacher_email_verification", "start")

    class TeacherSignUp : TrackEvent(REGISTRATION, "teacher", "sign_up") {
        /**
         * @param schoolCodeValid null when no school code was given
         */
        fun send(schoolCodeValid: Boolean?) = track { putBoolean("school_code_valid", schoolCodeValid) }
    }

    abstract class PageEvent(visualElement: String, trackingAction: String) :
        TrackEvent(REGISTRATION, visualElement, trackingAction) {

        /**
         * Unlike most properties here, page is non-null, so it is sent every time.
         */
        fun send(page: String) = track { putString("page", page) }
    }
}
