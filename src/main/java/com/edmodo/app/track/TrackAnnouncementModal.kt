/*
 * One click event on the "whats_new" element of the new-features modal, sent without properties.
 */
package com.edmodo.app.track

/**
 * The announcement of new features.
 */
object TrackAnnouncementModal {
    class WhatsNewClick : TrackEvent(VALUE.NEW_FEATURES_MODAL, "whats_new", "click")
}
