/*
 * Manages push notifications. It registers and deletes the device's FCM registration and reports
 * FCM events through WaterBoyAPI inside launchIO. It keeps the unread badge count in SharedPref
 * and announces badge changes by local broadcast, and it builds and posts notifications. Posting
 * picks the classroom or parents builder and channel from Edmodo.isClassroomApp(), so the matching
 * register channel method has to run first on Android 8.0 and later, where a notification on a
 * channel that was never created is not shown. Session's FCM-registered flag is the state the
 * registration methods share.
 */
package com.edmodo.app.application

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.model.Session
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.WaterBoyAPI
import com.edmodo.app.model.pref.SharedPref
import com.edmodo.app.model.pref.SharedPrefKey
import com.edmodo.app.track.TrackAction
import com.edmodo.app.util.DateUtil
import com.edmodo.app.util.DeviceUtil
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchIO
import com.google.firebase.iid.FirebaseInstanceId

object NotificationUtil {
  private const val BASE_CHANNEL_ID = "com.fusionprojects.edmodo-notification"
  private const val PARENTS_BASE_CHANNEL_ID = "com.edmodo.parents-notification"
  /**
   * A String plus an Int concatenates, so this ID is the base followed by the digit 1; the
   * download ID ends in 2 and the parents ID in 1 the same way.
   */
  const val NOTIFICATION_CHANNEL_ID = BASE_CHANNEL_ID + 1
  const val DOWNLOAD_FILE_NOTIFICATION_CHANNEL_ID = BASE_CHANNEL_ID + 2
  const val PARENTS_NOTIFICATION_CHANNEL_ID = PARENTS_BASE_CHANNEL_ID + 1

  @JvmStatic
  @JvmOverloads
  fun createNewRegistration(newTokenObtained: Boolean = false) {
    launchIO {
      // With a fresh token the registered flag is cleared first, so it stays false if the request
      // below is skipped or fails with NetworkError.
      if (newTokenObtained) {
        Session.setFcmRegistered(false)
      }
      val firebaseInstanceId = FirebaseInstanceId.getInstance()
      val token = firebaseInstanceId.token
      // Registration is attempted only with a non-empty token and a stored refresh token;
      // otherwise nothing is sent.
      if (!token.isNullOrEmpty() && Session.hasRefreshToken()) {
        launchIO(this) {
          try {
            WaterBoyAPI.service.createFcmRegistration(token, DeviceUtil.appUniqueId).also {
              // The flag turns true only after the request returns without throwing.
              Session.setFcmRegistered(true)
            }
          } catch (e: NetworkError) {
            LogUtil.e(e) { "Failed to create FCM registration" }
          }
        }
      }
    }
  }

  @JvmStatic
  fun deleteExistingRegistration(accessToken: String) {
    // Cleared before the request starts, so the local flag reads false even when the server delete
    // later fails.
    Session.setFcmRegistered(false)
    launchIO {
      try {
        WaterBoyAPI.service.deleteFcmRegistrationByDeviceId(DeviceUtil.appUniqueId, accessToken)
      } catch (e: NetworkError) {
        LogUtil.e(e) { "Failed to delete FCM registration" }
      }
    }
  }

  @JvmStatic
  fun trackEvent(eventType: String, deliveryId: String) {
    // A NetworkError is only logged, so the caller never learns whether the event reached the
    // server.
    launchIO {
      try {

        WaterBoyAPI.service.createFcmEvent(eventType, deliveryId, DeviceUtil.appUniqueId)
      } catch (e: NetworkError) {
        LogUtil.e(e) { "Failed to track FCM event" }
      }
    }
  }

  /**
   * This will update SharedPrefs and send a local broadcast to display the notification badge.
   */
  fun incrementNotificationBadge(context: Context) {

    // Read-modify-write of the stored count, e.g. 3 becomes 4; the broadcast carries no number, so
    // the new value is only in SharedPref.
    val currentCount = SharedPref[SharedPrefKey.UNREAD_NOTIFICATION_COUNT]
    SharedPref[SharedPrefKey.UNREAD_NOTIFICATION_COUNT] = currentCount + 1

    val intent = Intent("action_receive_push_notification")
        .putExtra("event_new_general_notification_received", true)
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
  }

  /**
   * This will update SharedPrefs and send a local broadcast to clear the notification badge.
   */
  @JvmStatic
  fun resetNotificationBadge(context: Context) {
    SharedPref[SharedPrefKey.UNREAD_NOTIFICATION_COUNT] = 0

    // Same action and extra as incrementNotificationBadge, so the intent alone does not tell a
    // reset from an increment.
    val intent = Intent("action_receive_push_notification")
        .putExtra("event_new_general_notification_received", true)
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
  }

  /**
   * This will send a local broadcast to update the unread messages badge.
   */
  fun updateMessagingTabBadge(context: Context) {

    val intent = Intent("action_receive_push_notification")
        .putExtra("event_new_message_received", true)
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
  }

  /**
   * Uses SharedPrefs to determine if it is time
   * to report whether notifications are enabled for the app
   */
  @JvmStatic
  fun reportDeviceNotificationSettingsIfDue(context: Context?) {
    val nextReportEpoch = SharedPref[SharedPrefKey.NEXT_NOTIFICATION_SETTINGS_REPORT_TIME]
    // Reports only once the stored due time has passed, then moves the due time to
    // DateUtil.firstOfNextMonth, so calls before that time do nothing.
    if (System.currentTimeMillis() >= nextReportEpoch) {

      if (DeviceUtil.areNotificationsEnabledForApp()) {
        TrackAction.ActionDeviceNotificationSettingEnable().send(true)
      } else {
        TrackAction.ActionDeviceNotificationSettingDisable().send(false)
      }
      SharedPref[SharedPrefKey.NEXT_NOTIFICATION_SETTINGS_REPORT_TIME] = DateUtil.firstOfNextMonth
    }
  }

  fun showNotification(context: Context, pendingIntent: PendingIntent?, notificationId: Int,
                       title: String?, body: String?) {
    // Both branches set the same title, text, auto-cancel, sound and tap intent; only the
    // builder's accent colour and the channel differ.
    if (Edmodo.isClassroomApp()) {
      NotificationUtil.getNotificationBuilder(
          context,
          NotificationUtil.NOTIFICATION_CHANNEL_ID).run {

        setContentTitle(title)
        setContentText(body)
        setAutoCancel(true)
        setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        setContentIntent(pendingIntent)

        // Posting again with the same notificationId replaces the shown notification rather than
        // adding a second one.
        NotificationManagerCompat.from(context).notify(notificationId, build())
      }
    } else {
      NotificationUtil.getParentsNotificationBuilder(context,
          NotificationUtil.PARENTS_NOTIFICATION_CHANNEL_ID).run {

        setContentTitle(title)
        setContentText(body)
        setAutoCancel(true)
        setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        setContentIntent(pendingIntent)

        NotificationManagerCompat.from(context).notify(notificationId, build())
      }
    }
  }

  @JvmStatic
  fun getNotificationBuilder(context: Context, channelId: String): NotificationCompat.Builder {
    // Shared base for classroom notifications; callers add content and post it themselves, as
    // showNotification does.
    return NotificationCompat.Builder(context, channelId)
        .setSmallIcon(R.drawable.ic_notification_edmodo)
        .setColor(ContextCompat.getColor(context, R.color.core_yellow))
  }

  @JvmStatic
  fun getParentsNotificationBuilder(context: Context, channelId: String): NotificationCompat.Builder {
    // Same icon as getNotificationBuilder; only the accent colour differs for parents
    // notifications.
    return NotificationCompat.Builder(context, channelId)
        .setSmallIcon(R.drawable.ic_notification_edmodo)
        .setColor(ContextCompat.getColor(context, R.color.indigo))
  }

  /**
   * Creates the general and the download-file classroom channels with localized names; below API
   * 26 nothing happens, because createNotificationChannel skips the work there.
   */
  fun registerNotificationChannel(context: Context) {
    var notificationChannelName = context.getString(R.string.notification_channel_name)
    var notificationChannelDescription = context.getString(R.string.notification_channel_description)

    createNotificationChannel(context, NOTIFICATION_CHANNEL_ID, notificationChannelName, notificationChannelDescription)

    notificationChannelName = context.getString(R.string.download_file_notification_channel_name)
    notificationChannelDescription = context.getString(R.string.download_file_notification_channel_description)

    createNotificationChannel(context, DOWNLOAD_FILE_NOTIFICATION_CHANNEL_ID, notificationChannelName, notificationChannelDescription)
  }

  @JvmStatic
  fun registerParentsNotificationChannel(context: Context) {
    val parentsNotificationChannelName = context.getString(R.string.parents_notification_channel_name)
    val parentsNotificationChannelDescription = context.getString(R.string.parents_notification_channel_description)
    createNotificationChannel(context, PARENTS_NOTIFICATION_CHANNEL_ID, parentsNotificationChannelName, parentsNotificationChannelDescription)
  }

  /**
   * Channel IDs here must match those passed to the builders, or posted notifications land on a
   * channel that does not exist. Creating a channel whose ID already exists updates it rather than
   * adding a second channel.
   */
  private fun createNotificationChannel(context: Context, channelId: String, channelName: String, channelDescription: String) {
    // Create the NotificationChannel, but only on API 26+

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Default importance lets notifications make sound without showing as heads-up pop-ups.
      val importance = NotificationManager.IMPORTANCE_DEFAULT
      val channel = NotificationChannel(channelId, channelName, importance)
      channel.description = channelDescription

      // Register the channel with the system
      val notificationManager = context.getSystemService(NotificationManager::class.java)
      notificationManager.createNotificationChannel(channel)
    }
  }
}
