/*
 * Binds one discover home section, either a resource section or a collection, into a header (icon,
 * title, optional View all link) above a nested card list. The constructor finds the views, picks
 * the list orientation from contentType and attaches one SectionCardAdapter that lives as long as
 * the holder. After that, setItem alone refreshes the header and hands the section's content to
 * that adapter. Taps on the cards go to the card listener given to the adapter. Taps on View all
 * go to sectionHeaderListener with the section that was bound most recently.
 */
package com.edmodo.app.page.discover2

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.edmodo.androidlibrary.R
import com.edmodo.app.model.datastructure.discover2.DiscoverHome
import com.edmodo.app.model.datastructure.discover2.DiscoverHomeCollection
import com.edmodo.app.model.datastructure.discover2.DiscoverHomeResource
import com.edmodo.app.model.datastructure.discover2.IDiscoverCard
import com.edmodo.app.page.discover2.card.OnClickCardListener
import com.edmodo.app.page.discover2.card.SectionCardAdapter
import com.edmodo.app.util.ViewUtil
import com.edmodo.library.ui.util.ImageUtil

class SectionViewHolder private constructor(
    itemView: View,
    private val contentType: Int,
    private val sectionHeaderListener: OnClickSectionHeaderListener?,
    listener: OnClickCardListener?
) : RecyclerView.ViewHolder(itemView) {

    /**
     * The view fields are nullable and used with safe calls, so a layout missing one of these ids
     * skips that part instead of crashing.
     */
    private var ivSectionIcon: ImageView? = null
    private var tvSectionName: TextView? = null
    private var tvSectionViewAll: TextView? = null
    private var rvSectionCard: RecyclerView? = null
    private var cardAdapter: SectionCardAdapter<IDiscoverCard>? = null

    init {
        initView(itemView)
        // The adapter is created once per holder and reused across binds, so setItem only swaps
        // its list and never rebuilds it.
        cardAdapter = SectionCardAdapter<IDiscoverCard>(contentType, listener).apply {
            showHeaderPlaceholderDirectly()
        }
        // initView must run before this line, because rvSectionCard is only assigned there.
        rvSectionCard?.setAdapter(cardAdapter)
    }

    private fun initView(itemView: View) {
        ivSectionIcon = itemView.findViewById(R.id.ivSectionIcon)
        tvSectionName = itemView.findViewById(R.id.tvSectionName)
        tvSectionViewAll = itemView.findViewById(R.id.tvSectionViewAll)
        rvSectionCard = itemView.findViewById(R.id.rvSectionCard)

        // When isPrivateDiscover reports true for contentType, the cards stack vertically;
        // otherwise they scroll sideways as a horizontal row.
        val isVerticalList = DiscoverHomeResource.isPrivateDiscover(contentType)

        rvSectionCard?.layoutManager =
            LinearLayoutManager(
                itemView.context,
                if (isVerticalList) LinearLayoutManager.VERTICAL else LinearLayoutManager.HORIZONTAL,
                false
            )
        // The inner list does not take part in nested scrolling, so it does not act on scroll
        // gestures handled by the enclosing list.
        rvSectionCard?.isNestedScrollingEnabled = false
    }

    /**
     * Returns false when the section has no query or is neither subclass. Otherwise it compares
     * the item count to getContentSectionItemSize(contentType); for example, with a size of 4,
     * three items hide View all and four items show it.
     */
    private fun isEnableViewAllBtn(discoverHome: DiscoverHome): Boolean {
        val query = discoverHome.query
        if (query.isNullOrEmpty()) return false

        when (discoverHome) {
            is DiscoverHomeResource -> {
                // The destructuring uses component1 and component2, so it depends on content and
                // componentName being declared in that order.
                val (content, componentName) = discoverHome
                // This component is an exception: a single item is enough to show View all.
                return if ("videos-shared-by-teachers" == componentName) {
                    !content.isNullOrEmpty()
                } else {
                    content != null && content.size >= DiscoverHomeResource.getContentSectionItemSize(
                        contentType
                    )
                }
            }

            is DiscoverHomeCollection -> {
                val content = discoverHome.content
                return content != null && content.size >= DiscoverHomeResource.getContentSectionItemSize(
                    contentType
                )
            }

            else -> return false
        }
    }

    fun setItem(discoverHome: DiscoverHome?) {
        if (discoverHome == null) return
        // With no icon URL, a resource section falls back to its iconResId. A collection keeps
        // whatever image the view already had.
        if (discoverHome.icon.isNullOrEmpty()) {
            if (discoverHome is DiscoverHomeResource) {
                ivSectionIcon?.setImageResource(discoverHome.iconResId)
            }
        } else {
            ivSectionIcon?.let {
                ImageUtil.loadDrawable(
                    itemView.context,
                    discoverHome.icon,
                    0,
                    R.drawable.default_image_preview_gray, 0, true, it
                )
            }
        }

        // Collections always show the fixed collections string as title. Other sections show their
        // translated title. The title also becomes the list's content description for
        // accessibility.
        val isCollection = discoverHome is DiscoverHomeCollection
        if (isCollection) {
            tvSectionName?.setText(R.string.collections)
            rvSectionCard?.contentDescription = itemView.resources.getString(R.string.collections)
        } else {
            tvSectionName?.text = discoverHome.getTitleTranslationFallback()
            rvSectionCard?.contentDescription = discoverHome.getTitleTranslationFallback()
        }

        if (isEnableViewAllBtn(discoverHome)) {
            tvSectionViewAll?.visibility = View.VISIBLE
            // The listener is set again on every bind so that it captures the section currently
            // shown. When the link is hidden, the older listener stays attached but cannot be
            // tapped.
            tvSectionViewAll?.setOnClickListener {
                sectionHeaderListener?.onViewAllClick(
                    discoverHome
                )
            }
        } else
            tvSectionViewAll?.visibility = View.GONE

        // The two branches are separate because each smart cast gives content a different type.
        // Any other DiscoverHome subtype leaves the adapter's previous list in place.
        when (discoverHome) {
            is DiscoverHomeResource -> {
                cardAdapter?.setList(discoverHome.content)
            }
            is DiscoverHomeCollection -> {
                cardAdapter?.setList(discoverHome.content)
            }
        }
    }

    interface OnClickSectionHeaderListener {
        fun onViewAllClick(discoverHome: DiscoverHome)
    }

    companion object {

        private val LAYOUT_ID = R.layout.discover2_list_item_section

        /**
         * The constructor is private, so this is the only way to build the holder. It also
         * requires non-null listeners even though the constructor accepts null.
         */
        fun create(
            parent: ViewGroup, contentType: Int,
            sectionHeaderListener: OnClickSectionHeaderListener,
            listener: OnClickCardListener
        ): SectionViewHolder {
            return SectionViewHolder(
                ViewUtil.inflateView(LAYOUT_ID, parent),
                contentType,
                sectionHeaderListener,
                listener
            )
        }
    }
}
