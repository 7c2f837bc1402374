package com.edmodo.parents.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.edmodo.androidlibrary.BaseActivity;
import com.edmodo.androidlibrary.Session;
import com.edmodo.androidlibrary.chat.ChatActivity;
import com.edmodo.parents.AssignmentDetailActivity;
import com.edmodo.parents.BaseTimelineItemDetailActivity;
import com.edmodo.parents.EventDetailActivity;
import com.edmodo.parents.MainActivity;
import com.edmodo.parents.MessageDetailActivity;
import com.edmodo.parents.QuizDetailActivity;
import com.edmodo.parents.R;
import com.edmodo.parents.network.CreateNotificationTrackingRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.security.InvalidParameterException;
import java.util.Map;

/**
 * Service that creates and manages incoming notifications from Firebase Cloud Messaging.
 */
public class FcmNotificationService extends FirebaseMessagingService {

    /**
     * Seeded from the clock when the process starts and incremented once per shown notification,
     * so ids stay distinct across process restarts.
     */
    private static int sNotificationId = (int) System.currentTimeMillis();
    /**
     * Same counting scheme as sNotificationId; a distinct request code keeps each PendingIntent
     * from replacing an earlier one.
     */
    private static int sPendingIntentRequestCode = (int) System.currentTimeMillis();

    /**
     * Parses an FCM-sent {@code Intent} and starts the activity it targets.
     * @param intent The {@code Intent} carrying the FCM notification extras.
     * @return {@code true} if {@code intent} has valid FCM extras for the current user and a new
     *     activity was started, {@code false} otherwise.
     */
    public static boolean handleFcmIntent(Context context, Intent intent) {
        if (intent != null
                && intent.hasExtra("user_id")
                && intent.hasExtra("notification_type")) {
            // Throws NumberFormatException if the user_id extra is not a decimal long; the caller
            // is not shielded from it.
            long userId = Long.parseLong(intent.getStringExtra("user_id"));
            // Extras for another user are ignored so a stale notification cannot open content for
            // whoever is now signed in.
            if (userId == Session.getCurrentUserId()) {
                context.startActivity(
                        createTargetIntent(
                                context,
                                intent.getStringExtra("notification_type"),
                                intent.getStringExtra("resource_type"),
                                intent.getStringExtra("resource_id"),
                                intent.getStringExtra("delivery_id")));
                return true;
            }
        }
        return false;
    }

    /**
     * Falls back to MainActivity whenever the payload cannot be matched; every path ends with the
     * delivery id attached.
     */
    private static Intent createTargetIntent(Context context,
                                             String notificationType,
                                             String resourceType,
                                             String resourceId,
                                             String deliveryId) {
        Intent outputIntent = new Intent(context, MainActivity.class);

        // General notifications always open MainActivity and are not reported as unexpected.
        if (!TextUtils.equals(notificationType, "general")) {
            if (!TextUtils.isEmpty(resourceId)) {

                // Split the resource ID into three parts to parse, i.e. [entity_type]:[id]:[user_id]
                // e.g. assignment:42:42
                String[] idParts = resourceId.split(":");

                // Timeline resource ids must have exactly three colon-separated parts, otherwise
                // MainActivity is kept.
                if (TextUtils.equals(resourceType, "timeline_item")
                        && idParts.length == 3) {

                    Class targetClass = null;
                    String assertedEntityType = null;
                    // Throws NullPointerException if notificationType is null, since switching on
                    // a null String is not allowed.
                    switch (notificationType) {
                        case "assignment_due":
                        case "assignment_due_tomorrow":
                        case "assignment_submitted":
                        case "assignment_graded": {
                            targetClass = AssignmentDetailActivity.class;
                            assertedEntityType = "assignment";
                            break;
                        }
                        case "quiz_due":
                        case "quiz_due_tomorrow":
                        case "quiz_submitted":
                        case "quiz_graded": {
                            targetClass = QuizDetailActivity.class;
                            assertedEntityType = "quiz";
                            break;
                        }
                        case "event_scheduled":
                        case "event_due_tomorrow": {
                            targetClass = EventDetailActivity.class;
                            assertedEntityType = "event";
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // The entity type in the id must match the notification type, and the id's
                    // user part must equal the current user, e.g. "assignment:42:42" opens only
                    // for user 42.
                    String userIdString = String.valueOf(Session.getCurrentUserId());
                    if (targetClass != null
                            && TextUtils.equals(idParts[0], assertedEntityType)
                            && TextUtils.equals(idParts[2], userIdString)) {

                        // Success case for timeline items.
                        outputIntent = BaseTimelineItemDetailActivity.createIntent(
                                context, targetClass, resourceId);
                    }

                } else if (TextUtils.equals(resourceType, "message")) {
                    switch (notificationType) {
                        case "message_posted":
                        case "direct_message_posted":
                        case "urgent_message_posted": {
                            // Success case.
                            outputIntent = MessageDetailActivity.createIntent(
                                    context, Long.valueOf(resourceId));
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                } else if (TextUtils.equals(resourceType, "chat_room")) {
                    switch (notificationType) {
                        case "new_chat_message": {
                            // Notify local listeners that a new chat message arrived.
                            Intent intent = new Intent(
                                    "action_receive_push_notification");
                            intent.putExtra("event_new_message_received", true);
                            // Broadcast is sent while the target intent is built, so it fires both
                            // when a notification is prepared and when one is tapped.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                            // Success case.
                            outputIntent = ChatActivity.createIntent(
                                    context, Long.valueOf(resourceId));
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }

            // If the Intent is still MainActivity, send a nonfatal error to Crashlytics.
            if (TextUtils.equals(
                    outputIntent.getComponent().getClassName(),
                    MainActivity.class.getName())) {
                String message = "unexpected notification type: " + notificationType;
                Crashlytics.logException(new InvalidParameterException(message));
            }
        }

        // Always add the deliveryId.
        outputIntent.putExtra("delivery_id", deliveryId);
        return outputIntent;
    }

    /**
     * Creates a {@link Notification} if a valid {@link RemoteMessage} is received. Does not create
     * a notification if the following are true:
     * <ul>
     *     <li>The message pushed was for a different user id than the currently logged in Session;
     *     or</li>
     *     <li>The notification targets a {@code ChatRoom} that is currently open.</li>
     * </ul>
     * @param remoteMessage The {@code RemoteMessage} that should be used to create the {@code
     *     Notification}.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The tracking request uses delivery_id even when the message is later dropped for another
        // user or an open chat room.
        super.onMessageReceived(remoteMessage);

        // Notify Waterboy that a message has been received.
        new CreateNotificationTrackingRequest(
                remoteMessage.getData().get("delivery_id"),
                "in_app_receive",
                Session.getAppInstanceId())
                .addToQueue();

        Notification fcmNotification = createNotification(remoteMessage);
        if (fcmNotification != null) {
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(sNotificationId, fcmNotification);
            // Incremented only after a notification is actually shown.
            sNotificationId++;
        }
    }

    private Notification createNotification(RemoteMessage fcmMessage) {
        Notification fcmNotification = null;

        Map<String, String> fcmData = fcmMessage.getData();
        String notificationType = fcmData.get("notification_type");
        String resourceType = fcmData.get("resource_type");
        String resourceId = fcmData.get("resource_id");
        String deliveryId = fcmData.get("delivery_id");
        // Throws if user_id is absent or not numeric, which aborts onMessageReceived before any
        // notification.
        long userId = Long.parseLong(fcmData.get("user_id"));

        if (userId == Session.getCurrentUserId()) {
            boolean createNotification = true;
            if (TextUtils.equals(
                        notificationType,
                        "new_chat_message")) {
                // Only create a notification if the chat room isn't currently open.
                long currentChatRoomId = BaseActivity.getStaticChatRoomId();
                // Throws NumberFormatException when a new_chat_message has a non-numeric resource
                // id.
                long targetChatRoomId = Long.valueOf(resourceId);
                createNotification = (targetChatRoomId != currentChatRoomId);
            }

            RemoteMessage.Notification pushNotification = fcmMessage.getNotification();
            // Data-only messages without a notification payload never produce a system
            // notification.
            if (createNotification && pushNotification != null) {
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this);

                String title = pushNotification.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    notificationBuilder.setContentTitle(title);
                }

                String message = pushNotification.getBody();
                if (!TextUtils.isEmpty(message)) {
                    notificationBuilder.setContentText(message);
                }

                PendingIntent pendingIntent = createPendingIntent(
                        notificationType, resourceType, resourceId, deliveryId);
                notificationBuilder.setContentIntent(pendingIntent);

                notificationBuilder.setSmallIcon(R.drawable.app_icon);
                notificationBuilder.setSound(
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                notificationBuilder.setAutoCancel(true);

                fcmNotification = notificationBuilder.build();
            }
        }
        return fcmNotification;
    }

    /**
     * Creates a {@link PendingIntent} to the correct {@code Activity} when a user touches an item
     * in the notification bar.
     * @return The {@link PendingIntent} to be added to a {@link Notification}.
     */
    private PendingIntent createPendingIntent(String notificationType,
                                              String resourceType,
                                              String resourceId,
                                              String deliveryId) {
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);

        Intent outputIntent = createTargetIntent(
                this, notificationType, resourceType, resourceId, deliveryId);

        ComponentName resolvedComponent = outputIntent.resolveActivity(getPackageManager());
        // Put MainActivity beneath the target activity if the target isn't MainActivity.
        if (!TextUtils.equals(resolvedComponent.getClassName(), MainActivity.class.getName())) {
            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            taskStackBuilder.addNextIntent(mainActivityIntent);
        }

        // Add the target activity.
        taskStackBuilder.addNextIntent(outputIntent);

        // Ensure that each notification has a unique PendingIntent requestCode.
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(
                sPendingIntentRequestCode,
                PendingIntent.FLAG_ONE_SHOT);
        // Incremented after every call, including for notifications that end up in MainActivity.
        sPendingIntentRequestCode++;

        return pendingIntent;
    }
}
