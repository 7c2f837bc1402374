/*
 * A RecyclerView card lets the user mark a discover collection as useful or not useful. setItem
 * stores the collection and its feedback object and paints both buttons from the feedback's type.
 * A tap creates a reaction when no type is set yet, or switches the existing one by its id, with a
 * progress indicator on the tapped button. The request runs in withIO inside launchUI. On success
 * the buttons are repainted from the returned type, and that type and id are written back into the
 * shared feedback, while a NetworkError only stops the progress and shows a toast.
 */
package com.edmodo.app.page.discover2.detail.collection

import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.discover.DiscoverCollection
import com.edmodo.app.model.datastructure.discover.ResourceReaction
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.NetworkErrorHandler
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.track.TrackDiscoverCollectionDetailsPage
import com.edmodo.app.util.ViewUtil
import com.edmodo.app.widget.ProgressTextButton
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO

/**
 * 收藏详情页-用户反馈卡片
 */
class CollectionReactionViewHolder private constructor(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    private var mDiscoverCollection: DiscoverCollection? = null
    private var mFeedback: DiscoverCollection.Feedback? = null
    private val mBtnYes: ProgressTextButton = itemView.findViewById(R.id.btnYes)
    private val mBtnNo: ProgressTextButton = itemView.findViewById(R.id.btnNo)

    init {
        mBtnYes.setOnClickListener {
            if (mDiscoverCollection == null || mFeedback == null) {
                return@setOnClickListener
            }
            // With no type yet, a new reaction is created against the collection id. If the type
            // is already "not_useful", the existing reaction is updated instead. Tapping when
            // "useful" is already chosen does nothing.
            if (mFeedback?.type == null) {
                createResourceReaction(mDiscoverCollection?.id ?: 0, "useful", mBtnYes)
            } else if ("not_useful" == mFeedback?.type) {
                updateResourceReaction(mFeedback?.id ?: 0, "useful", mBtnYes)
            }
        }

        mBtnNo.setOnClickListener {
            if (mDiscoverCollection == null || mFeedback == null) {
                return@setOnClickListener
            }
            if (mFeedback?.type == null) {
                createResourceReaction(mDiscoverCollection?.id ?: 0, "not_useful", mBtnNo)
            } else if ("useful" == mFeedback?.type) {
                updateResourceReaction(mFeedback?.id ?: 0, "not_useful", mBtnNo)
            }
        }
    }

    /**
     * A null argument leaves the previous state untouched. A collection whose feedback is null is
     * stored but the buttons are not repainted, so they keep whatever this holder showed last and
     * clicks are ignored.
     */
    fun setItem(discoverCollection: DiscoverCollection?) {
        if (discoverCollection == null) {
            return
        }
        mDiscoverCollection = discoverCollection
        mFeedback = discoverCollection.feedback
        mFeedback?.apply {
            setReactionBtnState(this.type)
        }
    }

    /**
     * The chosen button turns blue and disabled so it cannot be sent twice, while the other stays
     * gray and enabled for switching. A null or unrecognised type resets both to gray and enabled.
     * The tracking event fires whenever a state is painted, including from setItem, not only after
     * a tap.
     */
    private fun setReactionBtnState(usefulType: String?) {
        if (null == usefulType) {
            enableReactionBtn()
            return
        }
        when (usefulType) {
            "useful" -> {
                mBtnYes.setTextColor(ContextCompat.getColorStateList(mBtnYes.context, R.color.core_blue2))
                mBtnNo.setTextColor(ContextCompat.getColorStateList(mBtnYes.context, R.color.gray50))
                mBtnYes.isEnabled = false
                mBtnNo.isEnabled = true

                // The fourth argument is true for useful feedback and false for not useful.
                TrackDiscoverCollectionDetailsPage.DiscoverCollectionDetailsFeedbackClick().send(
                        null, null, null, true, "COLLECTION", mDiscoverCollection?.id)
            }

            "not_useful" -> {
                mBtnNo.setTextColor(ContextCompat.getColorStateList(mBtnYes.context, R.color.core_blue2))
                mBtnYes.setTextColor(ContextCompat.getColorStateList(mBtnYes.context, R.color.gray50))
                mBtnNo.isEnabled = false
                mBtnYes.isEnabled = true

                TrackDiscoverCollectionDetailsPage.DiscoverCollectionDetailsFeedbackClick().send(
                        null, null, null, false, "COLLECTION", mDiscoverCollection?.id)
            }

            else -> enableReactionBtn()
        }
    }

    private fun enableReactionBtn() {
        mBtnNo.setTextColor(ContextCompat.getColorStateList(mBtnYes.context, R.color.gray50))
        mBtnYes.setTextColor(ContextCompat.getColorStateList(mBtnYes.context, R.color.gray50))
        mBtnYes.isEnabled = true
        mBtnNo.isEnabled = true
    }

    /**
     * A 0 id, which callers pass when the collection id is null, stops the request before any
     * progress is shown.
     */
    private fun createResourceReaction(resourceId: Long, reactionType: String?, button: ProgressTextButton) {
        if (resourceId == 0L || reactionType == null) return
        button.showProgressIndicator(true)
        launchUI {
            try {
                val response = withIO { OneAPI.getService().createResourceReaction(resourceId, "discover_collection", reactionType) }
                reactionSuccess(response, button)
            } catch (e: NetworkError) {
                reactionError(e, button)
            }
        }
    }

    /**
     * An update sends only the reaction id and the new type, without the resource id or kind.
     */
    private fun updateResourceReaction(reactionId: Long, reactionType: String?, button: ProgressTextButton) {
        if (reactionId == 0L || reactionType == null) return
        button.showProgressIndicator(true)
        launchUI {
            try {
                val response = withIO { OneAPI.getService().updateResourceReaction(reactionId, reactionType) }
                reactionSuccess(response, button)
            } catch (e: NetworkError) {
                reactionError(e, button)
            }
        }
    }

    /**
     * A null response resets both buttons to enabled gray but leaves mFeedback unchanged, so the
     * next tap still picks create or update from the old type.
     */
    private fun reactionSuccess(response: ResourceReaction?, button: ProgressTextButton) {
        button.showProgressIndicator(false)
        if (response == null) {
            setReactionBtnState(null)
        } else {
            val reactionType = response.reactionType
            setReactionBtnState(reactionType)
            // Storing the new type and id lets a later tap on the other button take the update
            // path with this reaction's id.
            mFeedback?.apply {
                this.type = reactionType
                this.id = response.id
            }
        }
    }

    /**
     * The button states are not changed, so the user can simply tap again.
     */
    private fun reactionError(error: NetworkError, button: ProgressTextButton) {
        button.showProgressIndicator(false)
        NetworkErrorHandler.showToast(error)
    }

    companion object {
        @JvmStatic
        fun create(parent: ViewGroup): CollectionReactionViewHolder {
            // The constructor is private, so every holder is inflated from this layout, which must
            // contain btnYes and btnNo.
            return CollectionReactionViewHolder(ViewUtil.inflateView(R.layout.list_item_discover_collection_reaction, parent))
        }
    }
}
