package com.edmodo.app.util

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.Session
import com.edmodo.app.page.auth.AuthActivity
import com.edmodo.app.page.common.EdmodoWebViewActivity
import com.edmodo.app.page.discover.resource.ResourceDetailActivity
import com.edmodo.app.page.discover2.detail.collection.CollectionDetailListActivity
import com.edmodo.app.page.group.GroupDetailActivity
import com.edmodo.app.page.group.GroupInvitationActivity
import com.edmodo.app.page.launch.SplashActivity
import com.edmodo.app.page.profile.ProfileActivity
import com.edmodo.app.page.stream.detail.AnnouncementDetailActivity
import com.edmodo.app.page.stream.detail.MessageDetailActivity
import com.edmodo.app.page.todo.TimelineItemDetailActivity

/**
 * Opens links: a link to one of the app's own pages opens that page in the app, any other link
 * opens in a browser tab. Without a signed-in user, app links go through the start screen first,
 * which hands them on after sign-in. An organisation account's activation link
 * (`/activate-account?email=&payload=`) opens the activation steps, signed in or not.
 */
object DeepLinkUtil {

    /** Extra telling the start screens that their data is a link to open once signed in. */
    private const val EXTRA_IS_DEEP_LINK = "is_deep_link"

    @JvmStatic
    fun handleLink(activity: FragmentActivity?, url: String?) {
        if (url.isNullOrBlank()) return
        handleLink(activity, Uri.parse(url.trim()), null)
    }

    /**
     * Opens [uri] from [activity]; [onFinish] runs afterwards in any case, e.g. to close a
     * screen that only received the link.
     */
    @JvmStatic
    fun handleLink(activity: FragmentActivity?, uri: Uri?, onFinish: (() -> Unit)?) {
        try {
            if (activity != null && uri != null) {
                if (isAppLink(uri)) {
                    ActivityUtil.startActivity(activity, createAppLinkIntent(activity, uri))
                } else {
                    BrowserUtil.launchEdmodoCustomTab(activity, uri.toString())
                }
            }
        } finally {
            onFinish?.invoke()
        }
    }

    /** Links on the app's web domain or one of its sub-domains. */
    internal fun isAppLink(uri: Uri): Boolean {
        val host = uri.host?.lowercase() ?: return false
        val domain = AppSettings.current.platformDomain.lowercase()
        return (uri.scheme == "http" || uri.scheme == "https") && (host == domain || host.endsWith(".$domain"))
    }

    private fun createAppLinkIntent(activity: FragmentActivity, uri: Uri): Intent {
        if (uri.pathSegments.firstOrNull() == "activate-account") {
            return AuthActivity.createIntent(uri.getQueryParameter("email"), uri.getQueryParameter("payload"))
        }
        if (!Session.hasRefreshToken()) {
            return Intent(activity, SplashActivity::class.java)
                .setData(uri)
                .putExtra(EXTRA_IS_DEEP_LINK, true)
        }
        val url = uri.toString()
        val segments = uri.pathSegments
        val postId = Util.getEdmodoPostIdFromLink(url)
        return when {
            postId > 0 -> MessageDetailActivity.createIntent(postId)
            segments.size >= 2 && segments[0] == "discover" && segments[1] == "resource" ->
                ResourceDetailActivity.createIntent(url)
            segments.size >= 3 && segments[0] == "discover" && segments[1] == "collections" && segments[2].toLongOrNull() != null ->
                CollectionDetailListActivity.createIntent(segments[2].toLong(), 0)
            segments.size >= 2 && segments[0].startsWith("announcement") && segments[1].toLongOrNull() != null ->
                AnnouncementDetailActivity.createIntent(segments[1].toLong())
            segments.size >= 2 && segments[0] == "group_invitations" && segments[1].toLongOrNull() != null ->
                GroupInvitationActivity.createIntent(
                    segments[1].toLong(), uri.getQueryParameter("email"), uri.getQueryParameter("group_code")
                )
            // The invitation links the app hands out (AppSettings.urlGroupInvitePrefix + code).
            segments.size >= 2 && segments[0] == "join" -> GroupInvitationActivity.createIntent(0, null, segments[1])
            segments.size >= 2 && segments[0] == "groups" && segments[1].toLongOrNull() != null ->
                GroupDetailActivity.createIntent(segments[1].toLong())
            segments.size >= 2 && segments[0] == "profile" && segments[1].toLongOrNull() != null ->
                ProfileActivity.createIntent(segments[1].toLong())
            segments.size >= 2 && segments[0] == "assignments" && segments[1].toLongOrNull() != null ->
                TimelineItemDetailActivity.createIntent("assignment:${segments[1]}")
            else -> EdmodoWebViewActivity.createIntent(url)
        }
    }
}
