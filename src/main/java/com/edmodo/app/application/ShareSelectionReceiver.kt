/*
 * Records an analytics event when the user picks an app from a share chooser. It reads the chosen
 * component from the broadcast extras and matches its package name against the social site
 * keywords. A nonzero resource_id sends a resource event; otherwise the message path runs. Both
 * paths do nothing when the intent carries no extras.
 */
package com.edmodo.app.application

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.edmodo.app.track.TrackDiscoverResourceDetailsPage
import com.edmodo.app.track.TrackShare
import java.util.Locale

class ShareSelectionReceiver : BroadcastReceiver() {

    companion object {
        /**
         * This is the platform's chooser extra key, whose value is the ComponentName of the app
         * the user picked.
         */
        private const val KEY_EXTERNAL_APP = "android.intent.extra.CHOSEN_COMPONENT"
        private const val FACEBOOK = "facebook"
        private const val TWITTER = "twitter"
        private const val PINTEREST = "pinterest"
    }

    override fun onReceive(context: Context, intent: Intent) {
        intent.extras?.let {
            val resourceId = intent.getLongExtra("resource_id", 0L)
            // A missing or zero resource_id falls back to message tracking, so 0 never counts as a
            // resource.
            if (resourceId != 0L) {
                trackResource(intent)
            } else {
                trackMessage(intent)
            }
        }
    }

    private fun trackResource(intent: Intent) {
        intent.extras?.let {
            val resourceId = intent.getLongExtra("resource_id", 0L)
            val resourceType = intent.getStringExtra("resource_type")
            val fromAccount = intent.getBooleanExtra("is_private", false)
            try {
                val externalApp = it[KEY_EXTERNAL_APP] as? ComponentName
                val pkg = externalApp?.packageName ?: ""
                // The checks run in order and match substrings, so a package containing both
                // "facebook" and "twitter" reports FACEBOOK. An unmatched or absent package sends
                // an empty site.
                var site = ""
                if (pkg.contains(FACEBOOK)) {
                    site = FACEBOOK
                } else if (pkg.contains(TWITTER)) {
                    site = TWITTER
                } else if (pkg.contains(PINTEREST)) {
                    site = PINTEREST
                }
                TrackDiscoverResourceDetailsPage.DiscoverResourceDetailsShareSocialMediaClick().send(fromAccount, resourceId, resourceType, site.toUpperCase(Locale.US))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun trackMessage(intent: Intent) {
        intent.extras?.let {
            val messageId = if (intent.hasExtra("message_id")) intent.getLongExtra("message_id", 0L) else 0L
            // Without a message id there is nothing to attribute, so no event is sent.
            if (messageId == 0L) {
                return
            }
            val hashTags = if (intent.hasExtra("hashtags")) intent.getStringArrayListExtra("hashtags") else null
            try {
                val externalApp = it[KEY_EXTERNAL_APP] as? ComponentName
                val pkg = externalApp?.packageName ?: ""
                // Only Facebook and Twitter have message events, so Pinterest and any other target
                // send nothing.
                if (pkg.contains(FACEBOOK)) {
                    TrackShare.SharePostToFacebookButtonClick().send(messageId, hashTags)
                } else if (pkg.contains(TWITTER)) {
                    TrackShare.SharePostToTwitterButtonClick().send(messageId, hashTags)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
