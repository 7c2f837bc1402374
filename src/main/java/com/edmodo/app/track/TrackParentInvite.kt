/*
 * Parent-invite events under "parent_invite"; each InviteEvent sends the trigger and the
 * invitation id, and a null trigger is left out.
 */
package com.edmodo.app.track

/**
 * Inviting a parent by email or text message: what led to the invite screen and, once sent, the
 * invitation's id (-1 before that).
 */
object TrackParentInvite {
    class TrackParentInviteScreenDisplay : InviteEvent("screen", "display")
    class TrackParentInviteEmailButtonClick : InviteEvent("email_button", "click")
    class TrackParentInviteSmsButtonClick : InviteEvent("sms_button", "click")
    class TrackParentInviteConfirmSmsSubmit : InviteEvent("confirm_sms", "submit")
    class TrackParentInviteSubmitEmailButtonSubmit : InviteEvent("submit_email_button", "submit")

    abstract class InviteEvent(visualElement: String, trackingAction: String) :
        TrackEvent("parent_invite", visualElement, trackingAction) {

        /**
         * parentInvitationId is a non-null Long, so callers without an invitation still pass a
         * number and the property is always sent.
         */
        fun send(trigger: String?, parentInvitationId: Long) = track {
            putString("trigger", trigger)
            putLong("parent_invitation_id", parentInvitationId)
        }
    }
}
