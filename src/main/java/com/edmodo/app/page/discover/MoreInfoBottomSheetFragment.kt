/*
 * Shows a bottom sheet with a Discover resource's publisher logo, name and description, a follow
 * toggle and an optional share row. onCreate reads the resource and share flag from the arguments.
 * onViewCreated binds the views, fills them from the resource, then asks the server for the
 * publisher's current follow state. A follow tap sends the inverse of mIsFollowing and redraws
 * from the reply, while learn-more and share taps go to the listener and dismiss the sheet.
 * mIsFollowing is the shared state that both network paths write and setFollowState reads.
 */
package com.edmodo.app.page.discover

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isInvisible
import com.edmodo.androidlibrary.R
import com.edmodo.app.application.env.AppSettings
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.shareTitle
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.track.TrackDiscoverVideoList
import com.edmodo.app.util.Check
import com.edmodo.app.util.FirebaseRemoteConfigHelper
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedText
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.app.widget.bottomsheet.ShowOnResumeBottomSheetDialogFragment
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.ui.util.ImageUtil

/**
 * [ShowOnResumeBottomSheetDialogFragment] that displays publisher info for Discover resources. Contains actions for following and sharing, if applicable.
 */
@Deprecated("If Discover v2 is available, this can be deleted")
class MoreInfoBottomSheetFragment : ShowOnResumeBottomSheetDialogFragment() {

    /**
     * View references are set in initView and stay null until onViewCreated, so every write to
     * them uses a safe call.
     */
    private var mIvPublisherLogo: ImageView? = null
    private var mTvPublisherName: TextView? = null
    private var mTvPublisherSummary: TextView? = null
    private var mIvFollow: ImageView? = null
    private var mPtbFollow: ProgressTextButton? = null
    private var mLlShare: LinearLayout? = null
    private var mTvShareText: TextView? = null
    private var mListener: MoreInfoBottomSheetFragmentListener? = null
    /**
     * Starts from the resource's cached flag and is overwritten by server replies. A follow tap
     * sends its negation.
     */
    var mIsFollowing = false

    /**
     * Filled in onCreate. It stays null if the argument is absent, and then updateView leaves the
     * layout untouched.
     */
    private var mResource: DiscoverSingleResource? = null
    private var mShowShareItem = false

    /**
     * Each callback is followed by dismissing the sheet.
     */
    interface MoreInfoBottomSheetFragmentListener {
        fun onLearnMoreClick(publisherUserId: Long)
        fun onShareTo(attachable: Attachable?)
    }

    companion object {
        @JvmStatic
        fun newInstance(resource: DiscoverSingleResource): MoreInfoBottomSheetFragment {
            // Asks for the share row, which updateView still shows only for a teacher with a
            // listener set.
            return newInstance(resource, true)
        }

        @JvmStatic
        fun newInstance(resource: DiscoverSingleResource, showShareItem: Boolean): MoreInfoBottomSheetFragment {
            // These keys must match the ones read back in onCreate.
            return MoreInfoBottomSheetFragment().applyArguments {
                putParcelable("discover_single_resource", resource)
                putBoolean("shared_item", showShareItem)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.bottom_sheet_more_info
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        // The cached follow flag is drawn first, and the fetch below redraws only if the server
        // disagrees.
        updateView(mResource)

        // With no resource the id falls back to 0 and the request is still made.
        getNewestFollowingState(mResource?.creatorId ?: 0)

    }

    private fun initView(rootView: View) {
        mIvPublisherLogo = rootView.findViewById(R.id.ivPublisherLogo)
        mTvPublisherName = rootView.findViewById(R.id.tvPublisherName)
        mTvPublisherSummary = rootView.findViewById(R.id.tvPublisherSummary)
        val toggleFollow: LinearLayout = rootView.findViewById(R.id.llFollow)
        mIvFollow = rootView.findViewById(R.id.ivFollow)
        mPtbFollow = rootView.findViewById(R.id.ptbFollow)
        mLlShare = rootView.findViewById(R.id.llShare)
        mTvShareText = rootView.findViewById(R.id.tvShareText)
        // Both calls get the value from before the tap: the update requests its opposite, and
        // tracking treats true as an unfollow.
        toggleFollow.setOnClickListener {
            updatePublisherPageFollowing(mResource?.creatorId ?: 0, mIsFollowing)
            addFollowOrUnFollowTacking(mResource?.creatorId ?: 0, mIsFollowing)
        }
    }

    fun setListener(listener: MoreInfoBottomSheetFragmentListener?) {
        mListener = listener
    }

    private fun getNewestFollowingState(publisherId: Long) {
        launchUI {
            try {
                // The request runs on the IO dispatcher while the result is applied on the UI
                // side. A NetworkError leaves the shown state as it was.
                val publisher = withIO { OneAPI.getService().getPublisherById(publisherId) }
                // A null reply or an unchanged value skips the redraw.
                if (publisher != null && publisher.isFollowing != mIsFollowing) {
                    mIsFollowing = publisher.isFollowing
                    setFollowState(mIsFollowing)
                }
            } catch (apiError: NetworkError) {
                //Eat this for now
            }
        }
    }

    private fun updateView(resource: DiscoverSingleResource?) {
        if (resource == null) {
            return
        }

        setPublisherInfo()
        mIsFollowing = resource.userIsFollowingCreator
        setFollowState(mIsFollowing)

        // The share row needs all three: a teacher, a listener set before the view was created,
        // and the "shared_item" argument. Calling setListener later does not bring the row back.
        if (Session.getCurrentUserType() == User.TYPE_TEACHER && mListener != null && mShowShareItem) {
            val link = getShareLink(mResource)
            mLlShare?.visibility = View.VISIBLE
            mTvShareText?.text = resource.shareTitle
            mLlShare?.setOnClickListener {
                mListener?.onShareTo(link)
                dismiss()
            }
        } else {
            mLlShare?.visibility = View.GONE
        }
    }

    /**
     * If the creator is null, the logo and name keep their layout defaults.
     */
    private fun setPublisherInfo() {
        val resource = mResource ?: return

        val creator = resource.creator
        if (creator != null) {
            mIvPublisherLogo?.let {
                ImageUtil.loadCornerImage(it.context, creator.avatarUrl, 0, it)
            }
            mTvPublisherName?.text = creator.name
        }

        // Description & learn more
        resource.content?.description?.let { description ->
            if (!Check.isNullOrEmpty(description)) {
                // The summary is the description, a space, then the learn-more string.
                // linkifyString turns that trailing string into a clickable span, so "Math games"
                // becomes "Math games" followed by the tappable text.
                val learnMoreText = getString(R.string.learn_more_lowercase)
                val onLearnMoreClick = View.OnClickListener {
                    // Without a listener the tap does nothing and the sheet stays open.
                    if (mListener != null) {
                        mListener?.onLearnMoreClick(resource.creatorId)
                        dismiss()
                    }
                }

                val learnMoreRule = LinkifiedText(learnMoreText, LinkUtil.COLOR_LINK_CORE_BLUE, false, onLearnMoreClick)
                val summary = "$description $learnMoreText"
                val summaryWithLink = LinkUtil.linkifyString(summary, learnMoreRule)

                mTvPublisherSummary?.text = summaryWithLink
                // Clickable spans receive taps only with a link movement method set.
                mTvPublisherSummary?.movementMethod = LinkMovementMethod.getInstance()
                // An empty description skips this block, so the summary keeps its layout
                // visibility.
                mTvPublisherSummary?.visibility = View.VISIBLE
            }
        }
    }

    private fun getShareLink(discoverResource: DiscoverSingleResource?): Link? {
        var deepLinkUrl: String? = null
        if (discoverResource == null) {
            return null
        }
        when (discoverResource.id) {
            23L -> {
                //hnp
                deepLinkUrl = AppSettings.current.hnpDeepLink
            }
            24L -> {
                //schulte
                deepLinkUrl = AppSettings.current.schulteDeepLinkUrl
            }

            35L -> {
                //survivor
                deepLinkUrl = AppSettings.current.survivorDeepLinkUrl
            }
            47L -> {
                //jumpStart
                deepLinkUrl = AppSettings.current.jumpStartDeepLinkUrl
            }
            53L -> {
                deepLinkUrl = AppSettings.current.firewordsDeepLinkUrl
            }
            else -> {
                //other cases, if discover resource is in remote config, then share the deep link url in config, else just discoverResource.url
                val discoverResourceConfig = FirebaseRemoteConfigHelper.getDiscoverResourceConfig(discoverResource.id)
                deepLinkUrl = if (discoverResourceConfig != null)
                    AppSettings.current.newWebPath + discoverResourceConfig.deepLinkPath
                else
                    discoverResource.url
            }
        }
        // The creator name serves as the link title and the thumbnail as its image. A null creator
        // gives a null title.
        return Link(discoverResource.creator?.name, deepLinkUrl, discoverResource.thumbnailUrl, false)
    }

    /**
     * The icon and label always change together, a check with "following" or an add icon with
     * "follow".
     */
    fun setFollowState(isFollowing: Boolean) {
        if (isFollowing) {
            mIvFollow?.setImageResource(R.drawable.svg_ic_check_black_32)
            mPtbFollow?.setText(R.string.following)
        } else {
            mIvFollow?.setImageResource(R.drawable.svg_ic_add_black)
            mPtbFollow?.setText(R.string.follow)
        }
    }

    /**
     * Requests the opposite of the state passed in, so false sends true. A null reply is stored as
     * false. If the call throws, the assignment never runs and mIsFollowing keeps its old value.
     * Either way, the finally block hides the spinner and redraws from mIsFollowing.
     */
    private fun updatePublisherPageFollowing(publisherUserId: Long, isCurrentFollowing: Boolean) {
        launchUI {
            try {
                showFollowLoading(true)
                mIsFollowing = withIO {
                    OneAPI.getService().updatePublisherFollowing(publisherUserId, !isCurrentFollowing)?.isFollowing
                } ?: false
            } finally {
                showFollowLoading(false)
                setFollowState(mIsFollowing)
            }
        }
    }

    /**
     * The icon becomes invisible rather than gone, so the row keeps its size while the button
     * shows its progress indicator.
     */
    fun showFollowLoading(shouldShow: Boolean) {
        mIvFollow?.isInvisible = shouldShow
        mPtbFollow?.showProgressIndicator(shouldShow)
    }

    /**
     * Sends an event only for one fixed publisher id. Because the flag is the state before the
     * tap, true sends the unfollow event.
     */
    private fun addFollowOrUnFollowTacking(publisherUserId: Long, isFollowing: Boolean) {
        // Tracking is only sent for this one publisher
        if (publisherUserId == 148510519L) {
            if (isFollowing) {
                TrackDiscoverVideoList.UnFollowBtn().send(publisherUserId)
            } else {
                TrackDiscoverVideoList.FollowBtn().send(publisherUserId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, mResource stays null and the share row is off.
        arguments?.let {
            mResource = it.getParcelable("discover_single_resource")
            mShowShareItem = it.getBoolean("shared_item")
        }
    }
}
