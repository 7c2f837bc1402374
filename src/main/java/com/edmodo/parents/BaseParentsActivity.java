package com.edmodo.parents;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.edmodo.androidlibrary.BaseActivity;
import com.edmodo.androidlibrary.Session;
import com.edmodo.parents.network.CreateNotificationTrackingRequest;
import com.edmodo.parents.notifications.FirebaseInstanceManager;
import com.edmodo.parents.widget.AppRater;

/**
 * Common activity base for Edmodo Parents
 */
public abstract class BaseParentsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        // intent created by notification
        String deliveryId = i.getStringExtra("delivery_id");

        // A notification delivery id is reported as opened once. Removing the extra stops the same
        // intent from reporting it again.
        if (!TextUtils.isEmpty(deliveryId)) {
            CreateNotificationTrackingRequest request = new CreateNotificationTrackingRequest(deliveryId,
                    "open", Session.getAppInstanceId());
            request.addToQueue();

            i.removeExtra("delivery_id");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        AppRater.showIfDue(this);
    }

    /**
     * Logs out of the app by:
     * <ul>
     *     <li>Deregistering the Edmodo Waterboy notification connection</li>
     *     <li>Deleting the session</li>
     * </ul>
     */
    protected void logout() {
        // Deregister from receiving notifications
        FirebaseInstanceManager.deregisterWithWaterboy();

        Session.deleteSession();
    }
}
