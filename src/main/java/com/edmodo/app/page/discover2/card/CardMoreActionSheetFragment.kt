/*
 * Shows a bottom sheet of extra actions for one Discover card, which is either a single resource
 * or a collection. newInstance stores the card in the arguments, onCreate reads it back, and
 * onViewCreated picks which rows to show. The rows are publisher/follow, view collection, save to
 * library and share. Taps go out through CardMoreActionListener and usually close the sheet.
 * mIsFollowing is the shared follow state: the card's own flag seeds it, a publisher fetch
 * refreshes it, and each follow toggle overwrites it with the server's answer.
 */
package com.edmodo.app.page.discover2.card

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isInvisible
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Attachable
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.model.datastructure.shareTitle
import com.edmodo.app.model.datastructure.discover.DiscoverCollection
import com.edmodo.app.model.datastructure.discover.DiscoverSingleResource
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.page.discover2.BaseSaveToLibraryViewHolder
import com.edmodo.app.track.TrackDiscoverVideoList
import com.edmodo.app.util.LinkUtil
import com.edmodo.app.util.LinkifiedText
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.app.widget.bottomsheet.ShowOnResumeBottomSheetDialogFragment
import com.edmodo.library.core.kotlin.applyArguments
import com.edmodo.library.core.kotlin.inflate
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import com.edmodo.library.ui.util.ImageUtil

class CardMoreActionSheetFragment : ShowOnResumeBottomSheetDialogFragment(),
        BaseSaveToLibraryViewHolder.SaveToLibraryViewHolderListener {

    companion object {
        @JvmStatic
        fun newInstance(discoverCard: IDiscoverCard): CardMoreActionSheetFragment {
            // Each card type is stored under its own key. A card that is neither type is stored
            // under no key, so onViewCreated finds neither field set and configures no row.
            return CardMoreActionSheetFragment().applyArguments {
                when (discoverCard) {
                    is DiscoverSingleResource -> putParcelable("discover_single_resource", discoverCard)
                    is DiscoverCollection -> putParcelable("discover_collection", discoverCard)
                }
            }
        }
    }

    interface CardMoreActionListener {
        fun onShareTo(discoverCard: IDiscoverCard?)

        fun onViewCollection(collection: DiscoverCollection?)

        fun onLearnMoreClick(creatorId: Long)

        /**
         * The default does nothing, so implementers only override it if they want save tracking.
         */
        fun onSaveTrackingFired(discoverCard: IDiscoverCard?) {
            // optional callback
        }
    }

    private var mListener: CardMoreActionListener? = null

    override fun getLayoutId(): Int {
        return R.layout.discover2_card_more_action_sheet_fragment
    }

    /**
     * Only one of these two fields is expected to be set. If both are, onViewCreated uses
     * mSingleResource and ignores mCollection.
     */
    private var mSingleResource: DiscoverSingleResource? = null
    private var mCollection: DiscoverCollection? = null


    /**
     * The Elvis chain means the collection branch runs only when mSingleResource is null. Apps and
     * games get the publisher row in place of save-to-library; other single resources get the
     * reverse.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mSingleResource?.let { singleResource ->
            if (singleResource.isApp || singleResource.isGame) {
                showPublisherLayout(singleResource)
                requireView().findViewById<LinearLayout>(R.id.llPublisher)?.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llViewCollection)?.visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.flSaveToLibrary)?.visibility = View.GONE


                // The card's cached follow flag is shown first by showPublisherLayout, and this
                // fetch may correct it afterwards.
                getNewestFollowingState(singleResource.creatorId)
            } else {
                requireView().findViewById<LinearLayout>(R.id.llPublisher)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llViewCollection)?.visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.flSaveToLibrary)?.visibility = View.VISIBLE
                setSaveToLibraryLayout()
            }

            showShareLayout(singleResource)

        } ?: mCollection?.let { collection ->
            requireView().findViewById<LinearLayout>(R.id.llPublisher)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llViewCollection)?.visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.flSaveToLibrary)?.visibility = View.GONE
            showViewCollectionLayout(collection)
            showShareLayout(collection)
        }

    }

    private fun setSaveToLibraryLayout() {
        // Clearing first keeps a second call from stacking a duplicate save row in the frame.
        requireView().findViewById<FrameLayout>(R.id.flSaveToLibrary)?.removeAllViews()
        // The holder inflates into the frame so it gets that parent's layout params. This fragment
        // is the listener, so save taps reach onSaveClick.
        val viewHolder = MoreSaveToLibraryViewHolder.create(requireView().findViewById<FrameLayout>(R.id.flSaveToLibrary), this)
        viewHolder.setItem(mSingleResource)
        requireView().findViewById<FrameLayout>(R.id.flSaveToLibrary)?.addView(viewHolder.itemView)
    }

    private fun showViewCollectionLayout(collection: DiscoverCollection){
        requireView().findViewById<LinearLayout>(R.id.llViewCollection)?.setOnClickListener {
            mListener?.onViewCollection(collection)
            dismiss()
        }
    }

    fun setListener(listener: CardMoreActionListener?) {
        this.mListener = listener
    }

    private fun showShareLayout(discoverCard: IDiscoverCard){
        // Only teachers get the share row. Every other user type has it hidden.
        if (Session.getCurrentUserType() == User.TYPE_TEACHER) {
            requireView().findViewById<LinearLayout>(R.id.llShare)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvShareText)?.text = discoverCard.shareTitle
            requireView().findViewById<LinearLayout>(R.id.llShare)?.setOnClickListener {
                mListener?.onShareTo(discoverCard)
                dismiss()
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.llShare)?.visibility = View.GONE
        }
    }

    /**
     * Holds the follow state currently shown, so each tap knows which direction to request.
     */
    internal var mIsFollowing = false

    private fun getNewestFollowingState(publisherId: Long) {
        launchUI {
            try {
                val publisher = withIO { OneAPI.service.getPublisherById(publisherId) }
                // The view is redrawn only when the server disagrees with the shown state. A null
                // publisher leaves the state unchanged.
                if (publisher != null && publisher.isFollowing != mIsFollowing) {
                    mIsFollowing = publisher.isFollowing
                    setFollowState(mIsFollowing)
                }
            } catch (error: NetworkError) {
                // ignore get following error
            }
        }
    }

    private fun showPublisherLayout(singleResource: DiscoverSingleResource) {
        // Logo and name are filled only when the card has a creator object; otherwise the layout's
        // defaults stay.
        singleResource.creator?.let {
            val context = requireView().findViewById<ImageView>(R.id.ivPublisherLogo)?.context
            ImageUtil.loadCornerImage(
                    context, it.avatarUrl, 0,
                    requireView().findViewById(R.id.ivPublisherLogo)
            )
            requireView().findViewById<TextView>(R.id.tvPublisherName)?.text = it.name
        }

        val value = singleResource.content?.description
        if (value.isNullOrEmpty()) {
            // don't show description text
        } else {
            val learnMoreString = getString(R.string.learn_more_lowercase)
            // The rule carries the "learn more" text and its click handler, which LinkUtil uses to
            // turn that phrase into a link.
            val rule = LinkifiedText(learnMoreString, LinkUtil.COLOR_LINK_CORE_BLUE, false, View.OnClickListener {
                mListener?.onLearnMoreClick(singleResource.creatorId)
                dismiss()
            })

            // For a description "Fun math games", the summary reads "Fun math games learn more",
            // and only the trailing phrase is clickable.
            val descriptionString = "$value $learnMoreString"
            val text = LinkUtil.linkifyString(descriptionString, rule)
            requireView().findViewById<TextView>(R.id.tvPublisherSummary)?.text = text
            // Without LinkMovementMethod, taps on clickable spans in a TextView do not fire.
            requireView().findViewById<TextView>(R.id.tvPublisherSummary)?.movementMethod = LinkMovementMethod.getInstance()
            requireView().findViewById<TextView>(R.id.tvPublisherSummary)?.visibility = View.VISIBLE
        }

        mIsFollowing = singleResource.userIsFollowingCreator
        setFollowState(mIsFollowing)

        // mIsFollowing is read when the tap happens and passed by value, so both the request and
        // the tracking see the state from before the tap.
        requireView().findViewById<LinearLayout>(R.id.llFollow)?.setOnClickListener {
            // 0L is used if the resource is missing, so the request still runs with that id.
            val creatorId = mSingleResource?.creatorId ?: 0L
            updatePublisherPageFollowing(creatorId, mIsFollowing)
            addFollowOrUnFollowTacking(creatorId, mIsFollowing)
        }
    }

    internal fun setFollowState(isFollowing: Boolean) {
        if (isFollowing) {
            requireView().findViewById<ImageView>(R.id.ivFollow)?.setImageResource(R.drawable.svg_ic_check_black_32)
            requireView().findViewById<ProgressTextButton>(R.id.ptbFollow)?.setText(R.string.following)
        } else {
            requireView().findViewById<ImageView>(R.id.ivFollow)?.setImageResource(R.drawable.svg_ic_add_black)
            requireView().findViewById<ProgressTextButton>(R.id.ptbFollow)?.setText(R.string.follow)
        }
    }

    private fun updatePublisherPageFollowing(publisherUserId: Long, isCurrentFollowing: Boolean) {
        launchUI {
            try {
                showFollowLoading(true)
                // The request asks for the opposite of the shown state. For example, when it shows
                // "Following" (true), it sends false, and a reply with isFollowing false switches
                // the label to "Follow".
                val publisher = withIO { OneAPI.service.updatePublisherFollowing(publisherUserId, !isCurrentFollowing) }
                // A null reply sets the state to false, not back to the previous value.
                mIsFollowing = publisher?.isFollowing == true
            }
            finally {
                showFollowLoading(false)
                setFollowState(mIsFollowing)
            }
        }
    }

    internal fun showFollowLoading(shouldShow: Boolean) {
        // The icon is hidden with INVISIBLE rather than GONE, so the row keeps its width while the
        // progress indicator shows.
        requireView().findViewById<ImageView>(R.id.ivFollow)?.isInvisible = shouldShow
        requireView().findViewById<ProgressTextButton>(R.id.ptbFollow)?.showProgressIndicator(shouldShow)
    }

    private fun addFollowOrUnFollowTacking(publisherUserId: Long, isFollowing: Boolean) {
        // only one specific publisher is tracked
        when (publisherUserId) {
            148510519L ->
                if (isFollowing) {
                    TrackDiscoverVideoList.UnFollowBtn().send(publisherUserId)
                } else {
                    TrackDiscoverVideoList.FollowBtn().send(publisherUserId)
                }
        }
    }

    //region SaveToLibraryViewHolder
    private class MoreSaveToLibraryViewHolder(itemView: View,
                                              listener: BaseSaveToLibraryViewHolder.SaveToLibraryViewHolderListener?)
        : BaseSaveToLibraryViewHolder(itemView, listener) {

        companion object {
            fun create(parent: ViewGroup, listener: BaseSaveToLibraryViewHolder.SaveToLibraryViewHolderListener?): MoreSaveToLibraryViewHolder {
                val view = parent.inflate(R.layout.list_item_discover_resource_detail_save)
                return MoreSaveToLibraryViewHolder(view, listener)
            }
        }

        /**
         * The whole row is the tap target rather than just the button inside it.
         */
        override fun setSaveListener() {
            itemView.setOnClickListener { onClickSaveBtn() }
        }

        /**
         * Once saved, the row is disabled so it cannot be tapped to save again. Unsaved rows say
         * "library" for teachers and "backpack" for everyone else.
         */
        override fun setSaveState(isSavedToLibrary: Boolean) {
            if (isSavedToLibrary) {
                mPtbSave?.setText(R.string.saved)
                itemView.isEnabled = false
            } else {
                mPtbSave?.setText(if (Session.isTeacher()) R.string.save_to_your_library else R.string.save_to_your_backpack)
                itemView.isEnabled = true
            }
        }
    }

    /**
     * Only Discover cards are forwarded to the listener. Any other Attachable, or null, is
     * dropped.
     */
    override fun onSaveClick(attachable: Attachable?) {
        if (attachable is IDiscoverCard) {
            mListener?.onSaveTrackingFired(attachable)
        }
    }
    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before onViewCreated in the fragment lifecycle, so both fields are filled before
        // the rows are set up. Null arguments leave both fields null and no row configured.
        super.onCreate(savedInstanceState)
        arguments?.let {
            mSingleResource = it.getParcelable("discover_single_resource")
            mCollection = it.getParcelable("discover_collection")
        }
    }


}
