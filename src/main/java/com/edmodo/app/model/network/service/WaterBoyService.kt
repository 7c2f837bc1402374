/*
 * Declares waterboy calls that register a device's FCM token, delete a registration by device id,
 * and report FCM delivery events, each returning a String.
 */
package com.edmodo.app.model.network.service

import android.os.Build
import com.edmodo.app.Edmodo
import com.edmodo.app.util.AppUtil
import com.edmodo.network.http.BareToken
import com.edmodo.network.http.BodyField
import com.edmodo.network.http.DELETE
import com.edmodo.network.http.Guest
import com.edmodo.network.http.POST
import com.edmodo.network.http.Path

interface WaterBoyService {
    /**
     * The defaults fill in device details: os from the Android release, an empty appVersion when
     * no version name exists, and mobileApp based on which app is running.
     */
    @POST(url = "/fcm_registrations")
    fun createFcmRegistration(
        @BodyField fcmToken: String,
        @BodyField deviceId: String,
        @BodyField os: String = "Android-${Build.VERSION.RELEASE}",
        @BodyField appVersion: String = AppUtil.getFixedVersionName() ?: "",
        @BodyField mobileApp: String = if (Edmodo.isClassroomApp()) "classroom" else "edmodo_parents"
    ): String

    @DELETE(url = "/fcm_registrations/{deviceId}")
    @Guest
    fun deleteFcmRegistrationByDeviceId(
        @Path deviceId: String,
        @BareToken token: String
    ): String

    @POST(url = "/fcm_events")
    fun createFcmEvent(
        @BodyField eventType: String,
        @BodyField deliveryId: String,
        @BodyField deviceId: String
    ): String
}
