/*
 * Turns pushed messages that carry a notification payload into local notifications. Each one opens
 * SplashActivity with every data entry copied in as a string extra. A token change starts a new
 * registration.
 */
package com.edmodo.app.application

import android.app.PendingIntent
import android.content.Intent
import com.edmodo.app.page.launch.SplashActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Receives Firebase Cloud Messaging: a new token is registered with Waterboy, and a pushed
 * message is shown as a notification whose tap starts SplashActivity with the push data
 * (notification_type, resource_type, resource_id, delivery_id, user_id), which
 * NotificationRouter reads.
 */
class FcmNotificationService : FirebaseMessagingService() {

    companion object {
        /** Each notification gets its own id and request code, so none replaces an earlier one. */
        private var notificationId = System.currentTimeMillis().toInt()
    }

    override fun onNewToken(token: String) {
        NotificationUtil.createNewRegistration(true)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // A data-only message has nothing to show.
        val notification = remoteMessage.notification ?: return
        val intent = Intent(this, SplashActivity::class.java)
        remoteMessage.data.forEach { (key, value) -> intent.putExtra(key, value) }
        // One number serves as both request code and notification id. Distinct request codes keep
        // PendingIntents that differ only in extras from being merged into one.
        val id = notificationId++
        val pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        NotificationUtil.showNotification(this, pendingIntent, id, notification.title, notification.body)
    }
}
