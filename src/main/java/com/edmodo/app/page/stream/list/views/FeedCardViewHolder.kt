/*
 * Binds a FeedCard promotion into a stream card with a background image, partner logo, headline,
 * body and action button. Dismiss and action taps are forwarded to a FeedCardViewListener. The
 * click handlers are set once in init and read the feedCard and listener fields stored by setData,
 * so they report whichever card was bound last.
 */
package com.edmodo.app.page.stream.list.views

import android.view.View
import android.widget.ImageView
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.FeedCardOnStreamBinding
import com.edmodo.app.model.datastructure.stream.FeedCard
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.util.ImageUtil

class FeedCardViewHolder(
    override val binding: FeedCardOnStreamBinding
) : BaseViewHolder(binding) {

    private var feedCard: FeedCard? = null
    private var listener: FeedCardViewListener? = null

    init {
        binding.buttonClose.setOnClickListener {
            listener?.onDismissButtonClicked(feedCard)
        }

        binding.buttonAction.setOnClickListener {
            listener?.onVisitButtonClicked(feedCard)
        }
    }

    fun setData(listener: FeedCardViewListener?, feedCard: FeedCard?) {
        // A card without a promotion returns before anything is stored or drawn, leaving the
        // previous listener, card and views in place.
        val promotion = feedCard?.promotion ?: return
        this.listener = listener
        this.feedCard = feedCard

        val backgroundImageUrl = promotion.imageUrl
        // Images load only for non-empty URLs; this method does not clear a background or logo
        // left from an earlier bind.
        if (backgroundImageUrl.isNullOrEmpty().not()) {
            ImageUtil.loadBackground(itemView.context, backgroundImageUrl, itemView)
        }

        val avatarUrl = promotion.sponsor?.avatarUrl
        if (avatarUrl.isNullOrEmpty().not()) {
            binding.ivPartnerLogo.let {
                ImageUtil.loadImage(
                    it.context,
                    avatarUrl,
                    0,
                    ImageView.ScaleType.FIT_CENTER,
                    it
                )
            }
        }

        val titleTestTxt = promotion.headline
        if (titleTestTxt.isNullOrEmpty().not()) {
            binding.titleTextView.let {
                it.text = titleTestTxt
                it.visibility = View.VISIBLE
            }
        } else {
            binding.titleTextView.visibility = View.GONE
        }

        val description = promotion.body ?: ""

        val buttonText = promotion.promoAction?.label
        // A missing or empty promo label falls back to the visit_the_page string.
        if (buttonText.isNullOrEmpty().not()) {
            promotion.promoAction?.label.let { binding.buttonAction.text = it }
        } else {
            binding.buttonAction.setText(R.string.visit_the_page)
        }

        val bodyText = promotion.body
        // The body view is shown only for non-empty text, so the empty-string default in
        // description is never what gets displayed.
        if (bodyText.isNullOrEmpty().not()) {
            binding.bodyTextView.let {
                it.text = description
                it.visibility = View.VISIBLE
            }
        } else {
            binding.bodyTextView.visibility = View.GONE
        }
    }

    interface FeedCardViewListener {
        fun onDismissButtonClicked(feedCard: FeedCard?)
        fun onVisitButtonClicked(feedCard: FeedCard?)
    }
}
