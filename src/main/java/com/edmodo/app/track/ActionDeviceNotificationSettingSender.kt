/*
 * Tracks the notification setting under the action the subclass passes, and sends the enabled flag
 * in the payload.
 */
package com.edmodo.app.track

/**
 * The device's notification setting for the app; the tracking action is the setting's state.
 */
abstract class ActionDeviceNotificationSettingSender(trackingAction: String) :
    TrackEvent("notifications", "device_setting", trackingAction) {

    fun send(notificationsEnabled: Boolean) =
        track(ActionDeviceNotificationSettingPayload(this, notificationsEnabled))
}
