/*
 * When invoked, reports whether device notifications are on, along with the app's unique device id
 * and its install date. The fixed setting name goes in p0 and the other values in p1 to p3.
 */
package com.edmodo.app.track

import com.edmodo.app.Edmodo
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.DeviceUtil
import java.util.Date

class ActionDeviceNotificationSettingPayload(
    private val sender: ActionDeviceNotificationSettingSender,
    private val notificationsEnabled: Boolean
) : () -> Unit {

    override fun invoke() {
        val notificationSetting = if (notificationsEnabled) {
            "enabled"
        } else {
            "disabled"
        }
        val deviceId = DeviceUtil.appUniqueId
        // The install time is read through the Edmodo instance, wrapped in a Date and formatted
        // with the due-date formatter.
        val appInstallDate = DateUtil.getDueDateString(
            Date(DeviceUtil.getAppInstallDate(Edmodo.getInstance()))
        )

        sender.apply {
            putString("device_id", deviceId)
            putString("app_install_date", appInstallDate)

            // The device id and install date are written twice: once under their own keys and
            // again in p2 and p3 after the setting name.
            putString("p0", VALUE.DEVICE_NOTIFICATION_SETTING)
            putString("p1", notificationSetting)
            putString("p2", deviceId)
            putString("p3", appInstallDate)
        }
    }
}
