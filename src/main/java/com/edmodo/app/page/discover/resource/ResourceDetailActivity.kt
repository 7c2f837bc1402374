/*
 * Shows the detail screen for a Discover resource, opened either by resource id and content type
 * or by a deep link. Opened by id, onCreate adds the matching detail fragment at once. Opened by
 * link, handleUrl reads the id from the link and getResource fetches it on an IO coroutine; the
 * result is the detail fragment, an error state, or a hand-off to a web view activity that
 * finishes this one. mViewStateManager switches between the loading, error and content views, but
 * it is only created on the deep-link path, so the show calls do nothing when the screen is opened
 * by id. The error fragment's retry button runs handleUrl again with the stored link.
 */
package com.edmodo.app.page.discover.resource

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ActivityDiscoverResourceDetailBinding
import com.edmodo.app.Edmodo
import com.edmodo.app.base.BaseActivity
import com.edmodo.app.base.addFragment
import com.edmodo.app.base.findFragmentById
import com.edmodo.app.base.showBackButton
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.model.network.ServerNetworkError
import com.edmodo.app.page.common.GeneralErrorFragment
import com.edmodo.app.page.common.OneTimeTokenWebViewActivity
import com.edmodo.app.page.common.view.UnknownDetailFragment
import com.edmodo.app.util.ActivityUtil
import com.edmodo.app.util.AttachmentsUtil
import com.edmodo.app.util.BrowserUtil
import com.edmodo.app.util.LifecycleUtil
import com.edmodo.app.util.UrlUtil
import com.edmodo.app.widget.ViewStateManager
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import java.net.HttpURLConnection

class ResourceDetailActivity : BaseActivity<ActivityDiscoverResourceDetailBinding>(), GeneralErrorFragment.Callback {

    private var mViewStateManager: ViewStateManager? = null
    /**
     * Kept so that onErrorRetryButtonClick can run handleUrl again with the same link.
     */
    private var deepLink: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The path depends on whether the key is present, not on its value. createIntent(null)
        // still sets the key, so that case reaches handleUrl with null and shows a 404 error.
        if (intent.hasExtra(EXTRA_DEEP_LINK_URL)) {
            deepLink = intent.getStringExtra(EXTRA_DEEP_LINK_URL)

            showBackButton(R.drawable.svg_ic_left_arrow_2_black)

            mViewStateManager = ViewStateManager(
                binding.llContainer,
                intArrayOf(ID_LOADING_VIEW, ID_ERROR_VIEW, ID_NORMAL_VIEW)
            )
            handleUrl(deepLink)
        } else {
            // A missing id becomes 0, and a missing content type becomes null, which gives
            // UnknownDetailFragment.
            initMainContentFragment(
                intent.getLongExtra(EXTRA_RESOURCE_ID, 0),
                intent.getStringExtra(EXTRA_CONTENT_TYPE),
                null, // if open by id, there is no deepLinkUrl.
                intent.getBooleanExtra(EXTRA_SAVED_TO_LIBRARY, false)
            )
        }
    }

    override fun createBinding(): ActivityDiscoverResourceDetailBinding {
        return ActivityDiscoverResourceDetailBinding.inflate(layoutInflater)
    }

    private fun handleUrl(deepLink: String?) {
        // A null or empty link goes straight to a 404 error view without any network call.
        if (deepLink.isNullOrEmpty()) {
            showErrorView(ServerNetworkError(HttpURLConnection.HTTP_NOT_FOUND, null))
            return
        }

        // the resource id is the third path segment of a resource detail link
        if (AttachmentsUtil.isDiscoverResourceDetailPageUrl(deepLink)) {
            // An id of 0 or below fails takeIf and falls through to the web view. The return
            // inside let leaves handleUrl, so the web view opens only when no usable id was found.
            UrlUtil.getSegmentLong(UrlUtil.parse(deepLink), 2)
                .takeIf { it > 0 }
                ?.let {
                    getResource(it, deepLink)
                    return
                }
        }
        // Links that do not match the resource detail pattern open in a web view, and this
        // activity finishes.
        openResourceDetailInWebView(null, deepLink)
    }

    private fun getResource(resourceId: Long, deepLink: String) {
        // launchUI runs on the main thread and only the API call moves to withIO. Only
        // NetworkError is caught; other exceptions are not handled here.
        launchUI {
            showLoadingView()

            try {
                val resource = withIO {
                    OneAPI.getService().getDiscoverSingleResourceById(resourceId)
                }
                // An empty response is shown as a 404, the same as a missing link.
                if (resource == null) {
                    showErrorView(ServerNetworkError(HttpURLConnection.HTTP_NOT_FOUND, null))
                } else if (isSupportContentType(resource.contentType)) {
                    showNormalView()
                    // The content frame is made visible before the fragment is added, and the link
                    // is passed on to the fragment.
                    initMainContentFragment(resource.id, resource.contentType, deepLink)
                } else {
                    // Types that have no native fragment open in a web view, titled with the
                    // resource's title.
                    openResourceDetailInWebView(resource.title, deepLink)
                }
            } catch (e: NetworkError) {
                showErrorView(e)
            }
        }
    }

    internal fun openResourceDetailInWebView(title: String?, url: String?) {
        ActivityUtil.startActivity(this, OneTimeTokenWebViewActivity.createIntent(url, title))
        // Finishing stops the back button from returning to this activity, which has no content.
        finish()
    }

    private fun initMainContentFragment(
        resourceId: Long,
        contentType: String?,
        deepLinkUrl: String?,
        savedToLibrary: Boolean = false
    ) {
        // After the activity is recreated, the fragment manager already holds the fragment, so
        // adding it again would stack a second copy.
        if (findFragmentById(CONTENT_FRAME_ID) == null) {
            addFragment(
                CONTENT_FRAME_ID,
                createMainContentFragment(resourceId, contentType, deepLinkUrl, savedToLibrary)
            )
        }
    }

    private fun createMainContentFragment(
        resourceId: Long,
        contentType: String?,
        deepLinkUrl: String?,
        savedToLibrary: Boolean
    ): Fragment {

        // For example, "quiz" gives QuizDetailFragment, while null, "" or "audio" gives
        // UnknownDetailFragment. The branches match isSupportContentType.
        if (!contentType.isNullOrEmpty()) {
            return when (contentType) {
                "video" -> VideoDetailFragment.newInstance(resourceId, deepLinkUrl, savedToLibrary)
                "app",
                "game" -> AppAndGameDetailFragment.newInstance(resourceId, deepLinkUrl, savedToLibrary)
                "quiz" -> QuizDetailFragment.newInstance(resourceId, deepLinkUrl, savedToLibrary)
                "file" -> FileDetailFragment.newInstance(resourceId, deepLinkUrl, savedToLibrary)
                "weblink" -> WebLinkDetailFragment.newInstance(resourceId, deepLinkUrl, savedToLibrary)
                else -> UnknownDetailFragment.newInstance()
            }

        }
        return UnknownDetailFragment.newInstance()
    }

    internal fun showLoadingView() {
        mViewStateManager?.show(ID_LOADING_VIEW)
    }

    /**
     * The status code comes from the error, or 500 when the error is null. Only a 403 adds the
     * no-permission message; other codes pass a null message.
     */
    internal fun showErrorView(error: NetworkError?) {
        LifecycleUtil.commitTransactionSafely(this, object : LifecycleUtil.TransactionBuilder {
            override fun createTransaction(transaction: FragmentTransaction): FragmentTransaction {
                return transaction.replace(
                    R.id.stateViewContainer,
                    GeneralErrorFragment.newInstance(
                        error?.statusCode ?: HttpURLConnection.HTTP_INTERNAL_ERROR,
                        message = if (error?.statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                            getString(R.string.do_not_have_permission_access_resource)
                        } else {
                            null
                        }
                    )
                )
            }
        })
        // On the id path mViewStateManager is null, so the error fragment is committed but no view
        // switch takes place.
        mViewStateManager?.show(ID_ERROR_VIEW)
    }

    internal fun showNormalView() {
        mViewStateManager?.show(ID_NORMAL_VIEW)
    }

    override fun onErrorRetryButtonClick(v: View) {
        handleUrl(deepLink)
    }

    companion object {
        private const val EXTRA_CONTENT_TYPE = "content_type"

        private const val EXTRA_RESOURCE_ID = "resource_id"

        private const val EXTRA_DEEP_LINK_URL = "deep_link_url"

        private const val EXTRA_SAVED_TO_LIBRARY = "saved_to_library"

        private val ID_LOADING_VIEW = R.id.loadingIndicator
        private val ID_ERROR_VIEW = R.id.stateViewContainer
        /**
         * This is the same view as CONTENT_FRAME_ID, so the frame that holds the fragment is also
         * the content state.
         */
        private val ID_NORMAL_VIEW = R.id.contentFrame

        private val CONTENT_FRAME_ID = R.id.contentFrame

        /**
         * A null resource does nothing. Supported types open this activity by id, and any other
         * type opens resource.url in a custom tab, but only when the context is not null.
         */
        @JvmStatic
        fun openResourceDetailPage(context: Context?, resource: DiscoverSingleResource?) {
            resource ?: return
            if (isSupportContentType(resource.contentType)) {
                ActivityUtil.startActivity(
                    context, createIntent(
                        resource.id,
                        resource.contentType,
                        resource.savedToLibrary
                    )
                )
            } else {
                if (context != null) {
                    BrowserUtil.launchEdmodoCustomTab(context, resource.url)
                }
            }
        }

        /**
         * The extra keys written here are the ones onCreate reads on the id path.
         */
        fun createIntent(resourceId: Long, contentType: String?, savedToLibrary: Boolean = false) =
            Intent(Edmodo.getInstance(), ResourceDetailActivity::class.java).also {
                it.putExtra(EXTRA_RESOURCE_ID, resourceId)
                it.putExtra(EXTRA_CONTENT_TYPE, contentType)
                it.putExtra(EXTRA_SAVED_TO_LIBRARY, savedToLibrary)
            }

        @JvmStatic
        fun createIntent(deepLink: String?): Intent {
            return Intent(Edmodo.getInstance(), ResourceDetailActivity::class.java).also {
                it.putExtra(EXTRA_DEEP_LINK_URL, deepLink)
            }
        }

        /**
         * This list must stay in step with createMainContentFragment. A type added here but not
         * there would open this activity and then show UnknownDetailFragment.
         */
        internal fun isSupportContentType(contentType: String?)=
            when (contentType) {
                "video",
                "app",
                "game",
                "quiz",
                "file",
                "weblink" -> true
                else -> false
            }
    }
}
