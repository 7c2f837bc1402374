/*
 * Binds a publisher link item: the thumbnail, the title, and, from the link's publisher extension,
 * the logo, description, action button and learn-more control. Click listeners are attached once
 * and read the current link field at click time, so rebinding through setLink redirects them. Each
 * click first passes the unavailability check in onInterruptedClick before it reaches the message
 * callback. The logo comes from PublisherInfoCache, whose callbacks may arrive after the holder
 * has been rebound.
 */
package com.edmodo.app.page.stream

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.edmodo.androidlibrary.R
import com.edmodo.androidlibrary.databinding.ListItemPublisherLinkBinding
import com.edmodo.app.model.Session
import com.edmodo.app.model.datastructure.Link
import com.edmodo.app.model.datastructure.recipients.User
import com.edmodo.app.page.discover.UnavailableResource
import com.edmodo.app.page.stream.detail.MessageCallback
import com.edmodo.library.core.LogUtil
import com.edmodo.library.ui.adapter.BaseViewHolder
import com.edmodo.library.ui.adapter.context
import com.edmodo.library.ui.util.ImageUtil

@Deprecated("If Discover v2 is available, this can be deleted")
class PublisherLinkViewHolder(
    override val binding: ListItemPublisherLinkBinding,
    private val messageCallback: MessageCallback?,
) : BaseViewHolder(binding) {

    private val ivPageIcon: ImageView get() = binding.ivPageIcon
    private val btnAction: Button get() = binding.btnAction
    private val rlBrand: RelativeLayout get() = binding.rlBrand
    private val ivLogo: ImageView get() = binding.ivLogo
    private val tvName: TextView get() = binding.tvName
    private val tvDescription: TextView get() = binding.tvDescription
    private val tvLearnMore: TextView get() = binding.tvLearnMore

    /**
     * Holds the last non-null link bound here, and both the click handlers and the async logo
     * callbacks compare against it.
     */
    private var link: Link? = null

    init {
        ivPageIcon.setOnClickListener {
            onInterruptedClick { link?.let { messageCallback?.onLinkContentClick(it) } }
        }

        btnAction.setOnClickListener { onInterruptedClick { link?.let { messageCallback?.onLinkContentClick(it) } }
        }

        rlBrand.setOnClickListener { onInterruptedClick { link?.let { messageCallback?.onLinkBrandClick(it) } }
        }

        tvLearnMore.setOnClickListener { onInterruptedClick { link?.let { messageCallback?.onLinkMoreClick(it) } }
        }
    }

    fun setLink(link: Link?) {
        LogUtil.d { "$this bind: $link" }
        // A null link leaves the views and the stored link as they were, so clicks still act on
        // the previous link.
        if (link == null) {
            return
        }

        this.link = link

        //bind content image
        val context = ivPageIcon.context
        ImageUtil.loadImage(context, link.thumbUrl,
            R.drawable.default_image_preview_gray, ImageView.ScaleType.CENTER_CROP, ivPageIcon)

        val extend = link.publisherExtend
        extend?.run {

            //bind publisher icon
            val publisherId = extend.id
            // Non-positive ids hide the logo here, matching the cache, which ignores such ids.
            if (publisherId <= 0) {
                ivLogo.visibility = View.GONE
            } else {
                ivLogo.visibility = View.VISIBLE
                // The identity checks drop late results: if the holder is rebound to link B before
                // A's fetch returns, A's avatar is not drawn over B's row. When the context is not
                // a LifecycleOwner, the cache does nothing and the logo stays visible with
                // whatever image it already shows.
                PublisherInfoCache.getPublisher(context as? LifecycleOwner, publisherId,
                    { if (this@PublisherLinkViewHolder.link === link) ImageUtil.loadCornerImage(context, it, imageView = ivLogo) },
                    { if (this@PublisherLinkViewHolder.link === link) ivLogo.setImageResource(R.drawable.edm_avatar_default_40) })
            }

            //bind description of the link
            val description = extend.description
            // TextUtils.isEmpty treats null and empty alike, so the view is hidden in both cases.
            if (TextUtils.isEmpty(description)) {
                tvDescription.visibility = View.GONE
            } else {
                tvDescription.visibility = View.VISIBLE
                tvDescription.text = description
            }

            //bind action name
            val actionName = extend.actionName
            if (TextUtils.isEmpty(actionName)) {
                btnAction.visibility = View.GONE
            } else {
                btnAction.visibility = View.VISIBLE
                btnAction.text = actionName
            }

            //bind link from publisher
            val deepLinkName = extend.deepLinkName
            // The match ignores case, so "Collections" also takes this branch. Teachers get an
            // ellipsis icon with no text and everyone else gets no control, while any other value
            // shows the plain learn-more text with the icon cleared.
            if ("collections".equals(deepLinkName, ignoreCase = true)) {
                if (Session.getCurrentUserType() == User.TYPE_TEACHER) {
                    tvLearnMore.visibility = View.VISIBLE
                    tvLearnMore.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ellipses_gray, 0, 0, 0)
                    tvLearnMore.text = null
                } else {
                    tvLearnMore.visibility = View.GONE
                }
            } else {
                tvLearnMore.visibility = View.VISIBLE
                tvLearnMore.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                tvLearnMore.setText(R.string.learn_more)
            }
        }

        // bind link name
        tvName.text = link.title
    }

    /**
     * Wraps every click, so a link reported as unavailable shows an error instead of running the
     * action.
     */
    private fun onInterruptedClick(origin: () -> Unit) {
        if (UnavailableResource.isUnavailable(link)) {
            UnavailableResource.showError(context)
        } else {
            origin()
        }
    }
}
