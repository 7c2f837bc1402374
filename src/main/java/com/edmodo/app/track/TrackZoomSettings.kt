/*
 * Click events from the Zoom settings screen, each filed under the ZOOM_SETTINGS page value with
 * its own element name.
 */
package com.edmodo.app.track

/**
 * The Zoom meeting settings of an event.
 */
object TrackZoomSettings {
    class ZoomSettingsChangeClick : TrackEvent(VALUE.ZOOM_SETTINGS, "change", "click")
    class ZoomSettingsWatingRoomDisabledClick : TrackEvent(VALUE.ZOOM_SETTINGS, "waiting_room_disabled", "click")
}
